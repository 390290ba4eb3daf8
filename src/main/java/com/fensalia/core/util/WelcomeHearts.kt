package com.fensalia.core.util

import java.security.MessageDigest

/** The one-time welcome give of 50 hearts. */
object WelcomeHearts {
    /** The ledger id of the give. */
    const val LEDGER_ID = "welcome"

    /** The wallet history label of the give. */
    const val HISTORY = "welcome hearts"

    /** The message shown to the user for the give. */
    const val MESSAGE = "Welcome! You got 50 hearts. See them on the Me tab under Hearts."

    const val TYPE = "welcome"
    const val AMOUNT = 50
    const val COLLECTION = "d_welcome"

    data class Grant(val newHearts: Int, val createWallet: Boolean)

    enum class Outcome { GIVEN, NOT_DUE, NO_GOOGLE, LATER }

    /** A SHA-256 hex digest of the account id, or null when there is no account id. */
    fun key(googleId: String?): String? =
        if (googleId.isNullOrBlank()) {
            null
        } else {
            MessageDigest.getInstance("SHA-256")
                .digest("fensalia-welcome:$googleId".toByteArray(Charsets.UTF_8))
                .joinToString("") { "%02x".format(it) }
        }

    /**
     * What a transaction should do, read from what it just saw: null when already
     * welcomed or the wallet is closed, otherwise the new heart count and whether
     * the wallet must be created.
     */
    fun grant(alreadyWelcomed: Boolean, walletExists: Boolean, walletHearts: Int, walletClosed: Boolean): Grant? {
        if (alreadyWelcomed || walletClosed) {
            return null
        }
        return if (walletExists) Grant(walletHearts + AMOUNT, false) else Grant(AMOUNT, true)
    }

    /** Whether the give should be tried again: only for [Outcome.LATER]. */
    fun retry(o: Outcome): Boolean = o == Outcome.LATER
}
