package com.fensalia.mingle

/** Opens the profile of the person who said hi. */
internal class MingleScreensChatsTabClosure2x2x1x1x1(
    private val nav: (String) -> Unit,
    private val request: HiRequest,
) : () -> Unit {
    override fun invoke() {
        nav("person/" + request.from)
    }
}
