package com.fensalia.core.ui

import androidx.compose.runtime.MutableState

@Suppress("KotlinFunctionalInterfaceWithIncorrectMember")
internal class DeleteAccountTakeABreak : () -> Unit {
    constructor(confirm: MutableState<Boolean>, takeABreak: MutableState<Boolean>) {
        this.confirm = confirm
        this.takeABreak = takeABreak
    }

    private val confirm: MutableState<Boolean>
    private val takeABreak: MutableState<Boolean>

    override fun invoke() {
        confirm.value = false
        takeABreak.value = true
    }
}
