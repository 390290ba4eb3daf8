/*
 * Writes its fixed choice, which may be null, into picked each time it is invoked.
 */
package com.fensalia.core.ui

import androidx.compose.runtime.MutableState
import com.fensalia.core.util.Away

internal class TakeABreakPick(
    private val choice: Away.Choice?,
    private val picked: MutableState<Away.Choice?>,
) : () -> Unit {
    override fun invoke() {
        picked.value = choice
    }
}
