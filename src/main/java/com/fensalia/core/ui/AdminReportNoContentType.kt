/*
 * Content-type selector returning null for every item, so all rows share one type.
 */
package com.fensalia.core.ui

object AdminReportNoContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
