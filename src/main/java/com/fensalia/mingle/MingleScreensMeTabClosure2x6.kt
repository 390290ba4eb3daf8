package com.fensalia.mingle

import com.fensalia.core.ui.WelcomeNote

internal object MingleScreensMeTabClosure2x6 : () -> Unit {
    override operator fun invoke(): Unit {
        WelcomeNote.reopen()
    }
}
