package com.fensalia.core.ui

// Open the reported target.

internal class AdminAndAccountAdminScreenClosure2x2x4x1x1x1x2(
    private val onOpen: (String, String) -> Unit,
    private val r: Report,
) : () -> Unit {
    override fun invoke() {
        onOpen(r.targetType,r.targetId)
    }
}
