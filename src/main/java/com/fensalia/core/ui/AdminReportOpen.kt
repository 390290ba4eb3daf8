/*
 * Click handler that passes the report's target type and id to the screen's open callback.
 */
package com.fensalia.core.ui

// Open the reported target.

internal class AdminReportOpen(
    private val onOpen: (String, String) -> Unit,
    private val r: Report,
) : () -> Unit {
    override fun invoke() {
        onOpen(r.targetType,r.targetId)
    }
}
