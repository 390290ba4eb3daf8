package com.fensalia.mingle

internal object MingleScreensChatsTabClosure2x3 : (Hangout) -> Any {
    override fun invoke(p1: Hangout): Any {
        return "g" + p1.id
    }
}
