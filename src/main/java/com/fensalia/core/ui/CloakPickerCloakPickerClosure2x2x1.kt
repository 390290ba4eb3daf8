package com.fensalia.core.ui

import com.fensalia.core.data.SeenPeople

internal object CloakPickerCloakPickerClosure2x2x1 : (SeenPeople.Entry) -> Any {
    override fun invoke(it: SeenPeople.Entry): Any = it.uid
}
