package com.fensalia.core.util

class HeartsUnseenRefundsInlinedSortedByClosure : Comparator<Hearts.LedgerEntry> {
    override fun compare(a: Hearts.LedgerEntry, b: Hearts.LedgerEntry) =
        compareValues(a.atMillis, b.atMillis)
}
