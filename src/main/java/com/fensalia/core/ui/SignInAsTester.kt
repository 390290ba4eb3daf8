/*
 * Signs in through GoogleSignIn.testSignIn with letter and passes the returned string to
 * onSignedIn; an exception from either call is caught, and its message is stored in errorState.
 */
package com.fensalia.core.ui

import androidx.compose.runtime.MutableState
import com.fensalia.core.auth.GoogleSignIn
import kotlinx.coroutines.CoroutineScope

internal class SignInAsTester(
    private val onSignedIn: (String) -> Unit,
    private val letter: String,
    private val errorState: MutableState<String?>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        scope.runCatching { onSignedIn(GoogleSignIn.testSignIn(letter)) }
            .onFailure { errorState.value = it.message }
    }
}
