/*
 * Runs the Google sign-in flow from context and hands the returned id to onSignedIn. A closed
 * picker changes nothing, other exceptions become errorState text, and workingState is cleared
 * afterwards.
 */
package com.fensalia.core.ui

import android.app.Activity
import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.credentials.exceptions.GetCredentialCancellationException
import com.fensalia.core.auth.GoogleSignIn
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope

internal class SignInWithGoogle(
    private val onSignedIn: (String) -> Unit,
    private val context: Context,
    private val errorState: MutableState<String?>,
    private val workingState: MutableState<Boolean>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            // A context that is not an Activity throws here and ends in the generic error branch.
            val activity = context as Activity
            val uid = GoogleSignIn.signIn(activity)
            onSignedIn(uid)
        } catch (e: GetCredentialCancellationException) {
            // They closed the account picker. Not an error.
        } catch (e: CancellationException) {
            // Rethrown so coroutine cancellation isn't shown as a sign-in error; this path also
            // skips clearing workingState.
            throw e
        } catch (e: Exception) {
            errorState.value = "Couldn't sign in: ${e.message}"
        }
        workingState.value = false
    }
}
