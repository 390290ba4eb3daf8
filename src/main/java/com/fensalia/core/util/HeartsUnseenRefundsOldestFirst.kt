/*
 * Orders ledger entries by ascending atMillis, so the oldest comes first.
 */
package com.fensalia.core.util

class HeartsUnseenRefundsOldestFirst : Comparator<Hearts.LedgerEntry> {
    override fun compare(a: Hearts.LedgerEntry, b: Hearts.LedgerEntry) =
        compareValues(a.atMillis, b.atMillis)
}
