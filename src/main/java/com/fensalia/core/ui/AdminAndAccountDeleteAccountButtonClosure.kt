package com.fensalia.core.ui

@Suppress("KotlinFunctionalInterfaceWithIncorrectMember")
internal object AdminAndAccountDeleteAccountButtonClosure : (Long) -> Unit {
    override fun invoke(value: Long) {
        return Unit
    }
}
