package com.fensalia.core.media

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * The one place the bot stops to wait for a person. Only one question is open at a time;
 * the screen shows [question] and answers with [askPerson] or [pickOther].
 */
class BotGate {

    /** What the person is being asked about. */
    enum class Kind { PICTURE, VIDEO }

    class Question(val kind: Kind, internal val answer: CompletableDeferred<Boolean>)

    private val lock = Mutex()
    private val current = MutableStateFlow<Question?>(null)
    val question: StateFlow<Question?>
        get() = current

    /**
     * Block until a person answers which way to send this item. true = ask a person to check
     * it, so it is sent with a note. false = pick another.
     * Awaiting inside the lock keeps it to one question at a time.
     */
    suspend fun ask(kind: Kind): Boolean {
        lock.withLock {
            val q = Question(kind, CompletableDeferred())
            current.value = q
            try {
                return q.answer.await()
            } finally {
                current.compareAndSet(q, null)
            }
        }
    }

    fun askPerson() = answer(true)
    fun pickOther() = answer(false)

    private fun answer(value: Boolean) {
        current.value?.answer?.complete(value)
    }
}
