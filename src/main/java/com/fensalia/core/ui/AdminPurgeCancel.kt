package com.fensalia.core.ui

import androidx.compose.runtime.MutableState

@Suppress("KotlinFunctionalInterfaceWithIncorrectMember")
internal class AdminPurgeCancel : () -> Unit {
    constructor(confirmPurge: MutableState<String?>) {
        this.confirmPurge = confirmPurge
    }

    private val confirmPurge: MutableState<String?>

    override fun invoke() {
        confirmPurge.value = null
    }
}
