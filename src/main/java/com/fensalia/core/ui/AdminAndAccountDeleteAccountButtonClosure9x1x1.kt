package com.fensalia.core.ui

import androidx.compose.runtime.MutableState

@Suppress("KotlinFunctionalInterfaceWithIncorrectMember")
internal class AdminAndAccountDeleteAccountButtonClosure9x1x1 : () -> Unit {
    constructor(confirm: MutableState<Boolean>) {
        this.confirm = confirm
    }

    private val confirm: MutableState<Boolean>

    override fun invoke() {
        confirm.value = false
    }
}
