/*
 * Text-field handler that stores the typed details cut to 300 characters; a 350-character paste
 * keeps only the first 300.
 */
package com.fensalia.core.ui

import androidx.compose.runtime.MutableState

internal class ReportDialogEditDetails(
    private val details: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(typed: String) {
        details.value = typed.take(300)
    }
}
