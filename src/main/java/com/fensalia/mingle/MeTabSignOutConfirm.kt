/*
 * Carries out a confirmed sign-out. It closes the dialog at once, then, in the given scope, stops
 * the background worker, signs out of Google and finally calls onSignOut so the caller can move
 * on.
 */
package com.fensalia.mingle

import android.content.Context
import androidx.compose.runtime.MutableState
import com.fensalia.core.auth.GoogleSignIn
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class MeTabSignOutConfirm(
    private val scope: CoroutineScope,
    private val confirmSignOut: MutableState<Boolean>,
    private val context: Context,
    private val onSignOut: () -> Unit,
) : () -> Unit {
    override operator fun invoke(): Unit {
        confirmSignOut.value = false
        scope.launch {
            MingleWorker.cancel(context)
            GoogleSignIn.signOut(context)
            onSignOut()
        }
    }
}
