package com.fensalia.mingle

/** Opens the hangout's detail screen. */
internal class HangoutsTabOpen(
    private val nav: (String) -> Unit,
    private val h: Hangout,
) : () -> Unit {
    override fun invoke() {
        nav("hangout/" + h.id)
    }
}
