package com.fensalia.mingle

internal class MingleScreensChatsTabClosure2x4x2(
    private val nav: (String) -> Unit, private val hangout: Hangout
) : () -> Unit {
    override fun invoke() {
        nav("group/" + hangout.id)
    }
}
