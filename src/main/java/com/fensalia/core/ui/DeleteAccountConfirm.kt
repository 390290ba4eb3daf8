/*
 * Confirm handler that deletes the account through AccountDeletion, passing ed, and closes the
 * confirmation whether deletion succeeds or fails.
 */
package com.fensalia.core.ui

import android.app.Activity
import android.content.Context

import androidx.compose.runtime.MutableState

import com.fensalia.core.data.AccountDeletion
import com.fensalia.core.media.MediaException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class DeleteAccountConfirm(
    private val scope: CoroutineScope,
    private val deleting: MutableState<Boolean>,
    private val context: Context,
    private val ed: String,
    private val onDeleted: () -> Unit,
    private val confirm: MutableState<Boolean>,
    private val error: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        deleting.value = true
        scope.launch {
            try {
                // The context must be an Activity; a failed cast lands in the catch below like any
                // other failure.
                AccountDeletion.deleteEverything(context as Activity, ed)
                confirm.value = false
                onDeleted.invoke()
            } catch (e: Exception) {
                // MediaException text is shown as it is; other errors are wrapped, so a message of
                // timeout reads "Couldn't finish deleting: timeout. Try again."
                error.value = if (e !is MediaException) "Couldn't finish deleting: ${e.message}. Try again." else e.message
                confirm.value = false
            }
            deleting.value = false
        }
    }
}
