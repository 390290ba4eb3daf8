/*
 * Click handler for confirming a purge: it marks the dialog busy, runs the media server purge for
 * the armed uid, then reports the outcome.
 */
package com.fensalia.core.ui

import android.content.Context

import androidx.compose.runtime.MutableState

import com.fensalia.core.media.MediaClient
import com.fensalia.core.media.MediaErrors

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class AdminPurgeConfirm(
    private val scope: CoroutineScope,
    private val purging: MutableState<Boolean>,
    private val context: Context,
    private val uid: String,
    private val message: MutableState<String?>,
    private val confirmPurge: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        purging.value = true
        scope.launch {
            // Either outcome becomes the message, and because the catch swallows the failure, the
            // lines below still clear the busy flag and close the dialog.
            message.value = try {
                MediaClient(context).adminPurge(uid)
                "Deleted all of their photos, videos and voice."
            } catch (e: Exception) {
                "Couldn't delete them. ${MediaErrors.forException(e)}"
            }
            purging.value = false
            confirmPurge.value = null
        }
    }
}
