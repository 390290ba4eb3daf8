/*
 * Ends the break for the collection that Away.collOf picks for app, then posts a welcome text and
 * calls onBack; any other failure posts a retry hint.
 */
package com.fensalia.core.ui

import androidx.compose.runtime.MutableState
import com.fensalia.core.data.TakeABreakRepository
import com.fensalia.core.util.Away
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope

internal class TakeABreakComeBack(
    private val app: String,
    private val onMessage: (String) -> Unit,
    private val onBack: () -> Unit,
    private val working: MutableState<Boolean>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            TakeABreakRepository()
                .comeBack(setOf(Away.collOf(app)))
            onMessage("Welcome back! People can find you again.")
            onBack()
        } catch (cause: CancellationException) {
            throw cause
        } catch (_: Exception) {
            onMessage("Couldn't end your break. Check your connection and try again.")
        } finally {
            working.value = false
        }
    }
}
