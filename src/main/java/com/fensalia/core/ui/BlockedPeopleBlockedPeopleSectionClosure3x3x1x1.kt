package com.fensalia.core.ui

import androidx.compose.runtime.MutableState
import com.fensalia.core.data.BlockList

internal class BlockedPeopleBlockedPeopleSectionClosure3x3x1x1 internal constructor(val confirm: MutableState<BlockList.Person?>): () -> Unit {
    override fun invoke() {
        confirm.value = null
    }
}
