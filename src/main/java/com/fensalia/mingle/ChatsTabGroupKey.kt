package com.fensalia.mingle

internal object ChatsTabGroupKey : (Hangout) -> Any {
    override fun invoke(p1: Hangout): Any {
        return "g" + p1.id
    }
}
