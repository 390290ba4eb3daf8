/*
 * A callback that takes a stored name and does nothing with it.
 */
package com.fensalia.core.media

internal object MediaClientUploadMemeStoredIgnored : (String) -> Unit {
    override fun invoke(name: String) = Unit
}
