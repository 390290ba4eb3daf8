/*
 * A callback that receives a stored name and ignores it.
 */
package com.fensalia.core.media

internal object MediaClientUploadStoredIgnored : (String) -> Unit {
    override fun invoke(name: String) = Unit
}
