package com.fensalia.core.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

//Label of the unblock button, showing progress while the request runs.
internal fun blockedPeopleUnblockLabel(unblocking: MutableState<Boolean>): @Composable RowScope.() -> Unit = {
    Text(if (unblocking.value) "Unblocking…" else "Unblock")
}
