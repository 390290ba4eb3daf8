/*
 * Formats a byte as two lowercase hex digits: 10 gives "0a" and -1 gives "ff".
 */
package com.fensalia.core.data

internal object HeartsShopHexByte : (Byte) -> CharSequence {
    override fun invoke(b: Byte): CharSequence = "%02x".format(b)
}
