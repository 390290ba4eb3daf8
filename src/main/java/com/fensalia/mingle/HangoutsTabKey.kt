package com.fensalia.mingle

/** Keys a (hangout, distance) row by the hangout's id. */
internal object HangoutsTabKey : (Pair<Hangout, Number>) -> Any {
    override fun invoke(entry: Pair<Hangout, Number>): Any = entry.first.id
}
