package com.fensalia.mingle

import com.fensalia.core.data.CloakNameRepository

// Turns the cloak-name setting on.
internal class MingleScreensMingleProfileEditSaveClosure4x2x2x2 : suspend () -> Boolean {
    override suspend fun invoke(): Boolean =
        CloakNameRepository().switchOn()
}
