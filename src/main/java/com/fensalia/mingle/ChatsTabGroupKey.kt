/*
 * Keys a hangout row as g plus its id, so it never collides with the c-prefixed room keys.
 */
package com.fensalia.mingle

internal object ChatsTabGroupKey : (Hangout) -> Any {
    override fun invoke(hangout: Hangout): Any {
        return "g" + hangout.id
    }
}
