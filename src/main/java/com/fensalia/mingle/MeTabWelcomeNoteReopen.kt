/*
 * Reopens the welcome note and serves as the Me tab's button handler.
 */
package com.fensalia.mingle

import com.fensalia.core.ui.WelcomeNote

internal object MeTabWelcomeNoteReopen : () -> Unit {
    override operator fun invoke(): Unit {
        WelcomeNote.reopen()
    }
}
