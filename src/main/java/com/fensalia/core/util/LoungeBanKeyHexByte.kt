package com.fensalia.core.util

/** Formats one byte as two lowercase hex digits. */
internal object LoungeBanKeyHexByte : (Byte) -> CharSequence {
    override fun invoke(b: Byte): CharSequence = "%02x".format(b)
}
