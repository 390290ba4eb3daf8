package com.fensalia.core.ui

internal object AdminReportKey : (Report) -> Any {
    override fun invoke(it: Report): Any {
        return it.id
    }
}
