/*
 * Orders reports by serious() in descending order, because b is compared before a.
 */
package com.fensalia.core.ui

// Serious reports first.

class AdminReportSeriousFirst : Comparator<Report> {
    override fun compare(a: Report, b: Report): Int =
        compareValues(b.serious(), a.serious())
}
