package com.fensalia.core.ui

import androidx.compose.runtime.MutableState
import com.fensalia.core.data.TakeABreakRepository
import com.fensalia.core.util.Away
import com.fensalia.core.util.TakeABreakText
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Starts the break in [scope].
 *
 *  On success it hands the "back at" time and the message shown to [onStarted]; a failure sets
 *  [error], and [saving] is always cleared at the end. */
internal class TakeABreakStart(
    private val scope: CoroutineScope,
    private val saving: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val colls: Set<String>,
    private val onStarted: (backAt: Long, message: String) -> Unit,
    private val picked: MutableState<Away.Choice?>,
) : () -> Unit {
    override fun invoke() {
        saving.value = true
        error.value = null
        scope.launch {
            try {
                val away = TakeABreakRepository()
                // Nothing picked → a two-minute break; otherwise a break for the picked choice.
                val chosen = picked.value
                val backAt = if (chosen == null) {
                    val short = System.currentTimeMillis() + Away.TEST_MS
                    away.startUntil(short, colls); short
                } else {
                    away.start(chosen, colls)
                }
                onStarted(backAt, TakeABreakText.started(backAt))
            } catch (cause: CancellationException) {
                throw cause
            } catch (_: Exception) {
                error.value = "Couldn't start your break. Check your connection and try again."
            } finally {
                saving.value = false
            }
        }
    }
}
