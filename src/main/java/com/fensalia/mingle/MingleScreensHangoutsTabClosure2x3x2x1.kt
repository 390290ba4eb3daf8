package com.fensalia.mingle

/** Opens the hangout's detail screen. */
internal class MingleScreensHangoutsTabClosure2x3x2x1(
    private val nav: (String) -> Unit,
    private val h: Hangout,
) : () -> Unit {
    override fun invoke() {
        nav("hangout/" + h.id)
    }
}
