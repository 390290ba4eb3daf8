/*
 * Renders the (hangout, distance) pair at an index as a HangoutRow that opens hangout/id when
 * clicked.
 */
package com.fensalia.mingle

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

class HangoutsTabRow(
    private val items: List<Pair<Hangout, Number>>,
    private val nav: (String) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val (hangout, km) = items[index]
        // The distance may be any Number and is converted to Double for the row.
        HangoutRow(
            hangout,
            km.toDouble(),
            HangoutsTabOpen(nav, hangout)
        )
    }
}
