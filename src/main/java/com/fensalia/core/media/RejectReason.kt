package com.fensalia.core.media

/**
 * Why a photo was rejected, with the notices shown for it on the profile and in the Lounge.
 * Unknown codes fall back to [OTHER].
 */
enum class RejectReason(val code: String, val text: String, val lounge: String) {
    NUDITY("nudity", "Nudity or sexual content isn't allowed on profiles.", "Nudity or sexual pictures aren't allowed in the Lounge."),
    VIOLENCE("violence", "Violent or gory pictures aren't allowed.", "Violent or gory pictures aren't allowed."),
    HATE("hate", "Hate speech, racism and hate symbols aren't allowed.", "Hate speech, racism and hate symbols aren't allowed."),
    CONTACT("contact", "Phone numbers, links, ads or contact details aren't allowed in pictures.", "Phone numbers, links, ads or contact details aren't allowed in pictures."),
    NOT_YOU("not_you", "Your main photo should show you.", "This picture doesn't follow the Lounge rules."),
    OTHER("other", "This picture doesn't follow the profile rules.", "This picture doesn't follow the Lounge rules."),
    POLITICS("politics", "This picture doesn't follow the profile rules.", "Politics isn't allowed in the Lounge.");

    companion object {
        /** Parse a stored code. */
        fun of(code: String): RejectReason {
            return entries.firstOrNull { it.code == code } ?: OTHER
        }

        /** The reason shown when a profile photo is not approved. */
        fun notice(code: String): String = "Not approved: ${of(code).text}"

        /** The Lounge rejection reason shown when a Lounge photo is not approved. */
        fun loungeNotice(code: String): String = "Your Lounge picture wasn't approved: ${of(code).lounge}"
    }
}
