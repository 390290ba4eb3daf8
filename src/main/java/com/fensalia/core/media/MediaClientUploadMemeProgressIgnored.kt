/*
 * A progress callback that drops every fraction passed to it.
 */
package com.fensalia.core.media

internal object MediaClientUploadMemeProgressIgnored : (Float) -> Unit {
    override fun invoke(fraction: Float) = Unit
}
