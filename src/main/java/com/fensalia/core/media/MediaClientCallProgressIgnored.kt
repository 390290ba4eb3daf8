/*
 * A progress callback that does nothing with each fraction it receives.
 */
package com.fensalia.core.media

internal object MediaClientCallProgressIgnored : (Float) -> Unit {
    override fun invoke(fraction: Float) = Unit
}
