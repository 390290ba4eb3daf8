package com.fensalia.core.util

internal object HeartsAllFixedTextsClosure4 : (String) -> String {
    override fun invoke(it: String) = it
}
