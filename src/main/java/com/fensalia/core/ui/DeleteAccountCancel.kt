package com.fensalia.core.ui

import androidx.compose.runtime.MutableState

@Suppress("KotlinFunctionalInterfaceWithIncorrectMember")
internal class DeleteAccountCancel : () -> Unit {
    constructor(confirm: MutableState<Boolean>) {
        this.confirm = confirm
    }

    private val confirm: MutableState<Boolean>

    override fun invoke() {
        confirm.value = false
    }
}
