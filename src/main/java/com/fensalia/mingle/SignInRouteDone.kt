package com.fensalia.mingle

// Ignores the value it is given and moves on to the next step.
internal class SignInRouteDone(
    private val next: () -> Unit,
) : (String) -> Unit {
    override fun invoke(uid: String) {
        next()
    }
}
