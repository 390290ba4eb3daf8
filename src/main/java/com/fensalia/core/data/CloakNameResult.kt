package com.fensalia.core.data

/** Outcomes of a name cloak request, each with a line for the UI. */
sealed class CloakNameResult {
    abstract val text: String
    data class Done(val rule: String, override val text: String) : CloakNameResult()
    /** The request was refused, with an optional code. */
    data class Refused(val code: String?, override val text: String) : CloakNameResult()
    /** The service could not be reached. */
    data class NoConnection(override val text: String =
        "Couldn't connect. Check your internet connection and try again.") : CloakNameResult()
    /** A rule was added. */
    object Saved : CloakNameResult() {
        override val text: String get() = "Done."
    }
    /** Distance and ages need the agreement first. */
    object ConsentRequired : CloakNameResult() {
        override val text: String get() = CloakNameText.CONSENT_NEEDED
    }
    /** This version has no cloaking by name. */
    object NotSetUp : CloakNameResult() {
        override val text: String get() = CloakNameText.NOT_AVAILABLE
    }
    /** The feature is switched off. */
    object NotAvailable : CloakNameResult() {
        override val text: String get() = CloakNameText.NOT_AVAILABLE
    }
}
