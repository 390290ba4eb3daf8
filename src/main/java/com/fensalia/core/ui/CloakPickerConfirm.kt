/*
 * Confirm handler that hides every given person for the app in one hideMany call, passing uid and
 * name pairs.
 */
package com.fensalia.core.ui

import com.fensalia.core.data.HideRepository
import com.fensalia.core.data.SeenPeople
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class CloakPickerConfirm(
    private val scope: CoroutineScope,
    private val working: androidx.compose.runtime.MutableState<Boolean>,
    private val error: androidx.compose.runtime.MutableState<String?>,
    private val people: List<SeenPeople.Entry>,
    private val app: String,
    private val onCloaked: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        working.value = true; error.value = null
        scope.launch {
            try {
                // onCloaked runs only after hideMany returns without throwing.
                HideRepository().hideMany(people.map { it.uid to it.name }, app)
                onCloaked()
            } catch (e: CancellationException) {
                throw e
            } catch (_: Exception) {
                error.value = "Couldn't cloak you. Check your connection and try again."
            } finally {
                working.value = false
            }
        }
    }
}
