package com.fensalia.core.data

internal object HeartsShopShaClosure : (Byte) -> CharSequence {
    override fun invoke(b: Byte): CharSequence = "%02x".format(b)
}
