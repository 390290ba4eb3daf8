/*
 * Callback that shows a reported gift's load result in the admin screen's shared message line.
 */
package com.fensalia.core.ui

import androidx.compose.runtime.MutableState

internal class AdminReportedGiftResult(
    private val messageState: MutableState<String?>,
) : (String) -> Unit {
    override fun invoke(message: String) {
        messageState.value = message
    }
}
