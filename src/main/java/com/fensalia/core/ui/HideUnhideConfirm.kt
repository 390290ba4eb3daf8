package com.fensalia.core.ui

import androidx.compose.runtime.MutableState
import com.fensalia.core.data.HideRepository
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Confirm tapped: runs the unhide through [HideRepository], then calls
 *  [onUnhidden]. [working] is true from tap to resolution; a failure shows
 *  a plain connection prompt. [onUnhidden] fires only after the unhide
 *  succeeds. */
internal class HideUnhideConfirm(
    private val scope: CoroutineScope,
    private val working: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val uid: String,
    private val onUnhidden: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        working.value = true
        error.value = null
        scope.launch {
            try {
                HideRepository().unhide(uid)
                onUnhidden()
            } catch (e: CancellationException) {
                throw e
            } catch (_: Exception) {
                error.value = "Couldn't uncloak. Check your connection and try again."
            } finally {
                working.value = false
            }
        }
    }
}
