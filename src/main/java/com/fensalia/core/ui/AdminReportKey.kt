/*
 * Lazy-list key selector that keys each report by its document id.
 */
package com.fensalia.core.ui

internal object AdminReportKey : (Report) -> Any {
    override fun invoke(report: Report): Any {
        return report.id
    }
}
