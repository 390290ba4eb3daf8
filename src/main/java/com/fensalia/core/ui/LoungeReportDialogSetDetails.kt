/*
 * Stores the typed report details, keeping only the first 300 characters of longer input.
 */
package com.fensalia.core.ui

import androidx.compose.runtime.MutableState

internal class LoungeReportDialogSetDetails(
    private val detailsState: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(details: String) {
        detailsState.value = details.take(300)
    }
}
