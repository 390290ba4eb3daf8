package com.fensalia.mingle

// Ignores the value it is given and moves on to the next step.
internal class MainActivityMingleRootClosure3x1x1x1x1x1(
    private val next: () -> Unit,
) : (String) -> Unit {
    override fun invoke(it: String) {
        next()
    }
}
