/*
 * Click handler that closes the unblock confirmation by clearing the chosen person.
 */
package com.fensalia.core.ui

import androidx.compose.runtime.MutableState
import com.fensalia.core.data.BlockList

internal class BlockedPeopleCancelUnblock internal constructor(val confirm: MutableState<BlockList.Person?>): () -> Unit {
    override fun invoke() {
        confirm.value = null
    }
}
