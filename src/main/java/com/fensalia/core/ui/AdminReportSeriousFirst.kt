package com.fensalia.core.ui

// Serious reports first.

class AdminReportSeriousFirst<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int =
        compareValues((b as Report).serious(), (a as Report).serious())
}
