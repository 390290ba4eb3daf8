package com.fensalia.core.ui

import androidx.compose.runtime.MutableState
import com.fensalia.core.data.HideRepository
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Confirm tapped: runs the hide through [HideRepository], then calls
 *  [onHidden]. [hiding] is true from tap to resolution; a failure shows a
 *  plain connection prompt. [onHidden] fires only after the hide succeeds. */
internal class HideConfirm(
    private val scope: CoroutineScope,
    private val hiding: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val uid: String,
    private val name: String,
    private val app: String,
    private val onHidden: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        hiding.value = true
        error.value = null
        scope.launch {
            try {
                HideRepository().hide(uid, name, app)
                onHidden()
            } catch (e: CancellationException) {
                throw e
            } catch (_: Exception) {
                error.value = "Couldn't cloak you. Check your connection and try again."
            } finally {
                hiding.value = false
            }
        }
    }
}
