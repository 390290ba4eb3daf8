package com.fensalia.core.media

internal object MediaClientCompanionSha256HexClosure : (Byte) -> CharSequence {
    override fun invoke(byte: Byte): CharSequence = "%02x".format(byte)
}
