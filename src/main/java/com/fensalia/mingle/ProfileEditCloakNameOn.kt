package com.fensalia.mingle

import com.fensalia.core.data.CloakNameRepository

// Turns the cloak-name setting on.
internal class ProfileEditCloakNameOn : suspend () -> Boolean {
    override suspend fun invoke(): Boolean =
        CloakNameRepository().switchOn()
}
