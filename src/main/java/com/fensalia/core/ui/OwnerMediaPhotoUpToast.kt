/*
 * Block that loadOwnerMedia passes to withContext; it shows a long toast through the application
 * context when a new photo went up.
 */
package com.fensalia.core.ui

import android.content.Context
import android.widget.Toast

import kotlinx.coroutines.CoroutineScope

internal class OwnerMediaPhotoUpToast(
    private val appContext: Context,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        Toast.makeText(
            appContext,
            "Your new photo is up.",
            Toast.LENGTH_LONG,
        ).show()
    }
}
