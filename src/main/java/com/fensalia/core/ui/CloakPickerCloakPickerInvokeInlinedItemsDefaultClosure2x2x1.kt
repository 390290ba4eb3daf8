package com.fensalia.core.ui

object CloakPickerCloakPickerInvokeInlinedItemsDefaultClosure2x2x1 : (Any?) -> Nothing? {
    override fun invoke(o: Any?): Nothing? = null
}
