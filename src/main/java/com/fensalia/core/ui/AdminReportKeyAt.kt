/*
 * Turns a per-report key selector into the index-based form lazy lists take.
 */
package com.fensalia.core.ui

class AdminReportKeyAt(
    private val key: (Report) -> Any,
    private val items: List<Report>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
