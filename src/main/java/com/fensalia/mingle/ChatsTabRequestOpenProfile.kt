package com.fensalia.mingle

/** Opens the profile of the person who said hi. */
internal class ChatsTabRequestOpenProfile(
    private val nav: (String) -> Unit,
    private val request: HiRequest,
) : () -> Unit {
    override fun invoke() {
        nav("person/" + request.from)
    }
}
