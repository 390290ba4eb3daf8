package com.fensalia.core.util

internal object HeartsGiftIdAsName2 : (String) -> String {
    override fun invoke(it: String) = it
}
