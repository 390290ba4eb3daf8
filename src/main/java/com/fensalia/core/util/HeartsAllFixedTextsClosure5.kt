package com.fensalia.core.util

internal object HeartsAllFixedTextsClosure5 : (String) -> String {
    override fun invoke(it: String) = it
}
