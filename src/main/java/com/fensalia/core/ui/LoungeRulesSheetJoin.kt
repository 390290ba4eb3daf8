/*
 * Joins the Lounge from the rules sheet. It marks the sheet busy, calls the repository, then
 * stores the accepted rules version, refreshes counters and hides the sheet. On failure it shows
 * an error and clears busy so "Got it" works again.
 */
package com.fensalia.core.ui

import androidx.compose.runtime.MutableState
import com.fensalia.core.util.Lounge
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class LoungeRulesSheetJoin(
    private val scope: CoroutineScope,
    private val busyState: MutableState<Boolean>,
    private val model: LoungeModel,
    private val errorState: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        busyState.value = true
        scope.launch {
            try {
                model.repo.join()
                // The composer passes this stored loungeRulesVersion to Lounge.postStep, which
                // decides whether the rules are asked for again.
                model.prefs.edit().putInt("loungeRulesVersion", Lounge.RULES_VERSION).apply()
                model.refreshCounters()
                model.showRules = false
            } catch (e: kotlinx.coroutines.CancellationException) {
                throw e
            } catch (e: Exception) {
                errorState.value = "Couldn't join the Lounge. Check your connection and try again."
                busyState.value = false
            }
        }
    }
}
