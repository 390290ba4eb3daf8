package com.fensalia.core.data

// What the add screen knows after trying to cloak someone, with the sentence to show.
sealed class HideEmailResult {
    abstract val text: String

    data class Done(val entry: String, val entries: List<String> = listOf(entry)) : HideEmailResult() {
        override val text: String get() = HideEmailText.DONE
    }

    object NotAvailable : HideEmailResult() {
        override val text: String get() = HideEmailText.NOT_AVAILABLE
    }

    data class Refused(val code: String?, override val text: String) : HideEmailResult()

    data class NoConnection(
        override val text: String = "Couldn't connect. Check your internet connection and try again."
    ) : HideEmailResult()
}
