package com.fensalia.core.ui

internal object AdminAndAccountAdminScreenClosure2x2x3 : (Report) -> Any {
    override fun invoke(it: Report): Any {
        return it.id
    }
}
