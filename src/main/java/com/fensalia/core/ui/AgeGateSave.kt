/*
 * Coroutine body that saves the entered birth year and month for the signed-in account, then calls
 * onDone.
 */
package com.fensalia.core.ui

import androidx.compose.runtime.MutableState
import com.fensalia.core.auth.GoogleSignIn
import com.fensalia.core.data.AccountRepository
import kotlinx.coroutines.CoroutineScope

internal class AgeGateSave(
    private val year: Int?,
    private val month: Int?,
    private val onDone: () -> Unit,
    private val errorState: MutableState<String?>,
    private val savingState: MutableState<Boolean>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            val repo = AccountRepository()
            val uid = GoogleSignIn.uid()
            repo.create(uid, year!!, month!!)
            onDone()
        } catch (e: Exception) {
            errorState.value = "Couldn't save: ${e.message}"
            savingState.value = false
        }
    }
}
