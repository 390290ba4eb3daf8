package com.fensalia.core.util

/**
 * The Terms, as the app records acceptance of them.
 *
 * The sentence the member agrees to must be the same everywhere it appears, so the exact words
 * and the link live here, once.
 */
object AppTerms {

    /** The agreement's own words, word for word, wherever they appear. */
    const val AGREE = "I'm 18 or older, and I agree to the rules above and the Terms of Use"

    /** The address of the Terms page, without the scheme. */
    const val PLAIN_ADDRESS = "app-host.example/terms.html"

    /** Where the Terms live on the web. */
    const val URL = "https://$PLAIN_ADDRESS"

    /** The label shown for the Terms link. */
    const val LINK_LABEL = "Read the Terms of Use"

    /**
     * The two fields to write onto a profile when the consent is given: the version under
     * [field], and the time under "<field>At". The caller supplies the timestamp value, so this
     * stays testable without Firebase types.
     */
    fun consentFields(field: String, version: Int, stamp: Any): Map<String, Any> =
        mapOf(field to version, "${field}At" to stamp)

    /**
     * The disclaimer bullet shown before the member agrees. `appName` is a parameter so this
     * stays free of Android resources.
     */
    fun bullet(appName: String): String =
        "$appName is only a place to meet people. We don't promise you'll find matches, " +
            "friends or dates, we don't run background checks on anyone, and we're not " +
            "responsible for what other members do. Who you talk to and whether you meet is " +
            "your own choice, at your own risk, and your safety is your responsibility. By " +
            "continuing you agree to the Terms of Use."
}
