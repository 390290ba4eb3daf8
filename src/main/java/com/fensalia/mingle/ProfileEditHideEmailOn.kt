package com.fensalia.mingle

import com.fensalia.core.data.HideEmailRepository

// Turns the hide-email setting on.
internal class ProfileEditHideEmailOn : suspend () -> Boolean {
    override suspend fun invoke(): Boolean =
        HideEmailRepository().switchOn()
}
