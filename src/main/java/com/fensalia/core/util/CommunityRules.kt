/*
 * Gathers the user-facing rule wording as compile-time string constants, one per topic plus an
 * enforcement notice, alongside consentBullet, which builds a one-line summary whose nudity clause
 * changes with its flag. Everything here is plain text; nothing checks content against these
 * rules.
 */
package com.fensalia.core.util

/**
 * Community Rules — the user-visible standards, one wording everywhere.
 */
object CommunityRules {
    /**
     * Joining literals with + keeps this a const val, so every use site gets the full text inlined
     * at compile time, and changing the wording needs those callers recompiled.
     */
    const val HATE =
        "No hate speech or racism: never attack, insult, threaten or put down anyone because of their race, " +
            "ethnicity, nationality, religion, sex, gender identity, sexual orientation, disability, age or a " +
            "serious illness. No hate symbols or slurs."

    const val HARASSMENT =
        "No harassment, bullying, threats or stalking, and never encourage violence or self-harm."

    const val ADULTS =
        "18 and over only. Never post anything involving a person under 18."

    const val PRIVACY =
        "Don't pretend to be someone else. Never share anyone's private details (like their address, phone " +
            "number or workplace) or photos of other people without their consent (memes are fine)."

    const val SCAMS =
        "No scams, selling, ads or spam, and don't ask for money or gifts. No links, web addresses, phone " +
            "numbers or contact handles."

    const val ILLEGAL =
        "Nothing illegal: no selling drugs or weapons, and no promoting crime."

    /** A one-line summary of the rules; the nudity wording depends on [nudityAllowed]. */
    fun consentBullet(nudityAllowed: Boolean): String =
        "Treat everyone with respect. No hate speech or racism, no harassment or threats, no scams, selling " +
            "or fake profiles, " +
            (if (nudityAllowed) "and nothing illegal. Explicit photos only as this app's own photo rules allow. "
            else "no nudity or sexual content, and nothing illegal. ") +
            "Breaking these rules can get you removed."

    /**
     * This states consequences rather than a rule; consentBullet's closing sentence is a shorter,
     * separately written version of it.
     */
    const val ENFORCEMENT =
        "Reported posts are checked. Anything that breaks these rules can be removed, and people can be " +
            "banned from the Lounge or the app, for a while or for good."
}
