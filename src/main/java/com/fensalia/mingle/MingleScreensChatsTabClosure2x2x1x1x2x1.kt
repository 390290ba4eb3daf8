package com.fensalia.mingle

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Says hi back: the chat opens. */
internal class MingleScreensChatsTabClosure2x2x1x1x2x1(
    private val scope: CoroutineScope,
    private val repository: MingleRepository,
    private val request: HiRequest,
    private val nav: (String) -> Unit,
) : () -> Unit {
    override fun invoke() {
        scope.launch { runCatching { repository.accept(request) }.onSuccess { nav("chat/$it") } }
    }
}
