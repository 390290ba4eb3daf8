package com.fensalia.core.ui

@Suppress("KotlinFunctionalInterfaceWithIncorrectMember")
internal object DeleteAccountNoOp : (Long) -> Unit {
    override fun invoke(value: Long) {
        return Unit
    }
}
