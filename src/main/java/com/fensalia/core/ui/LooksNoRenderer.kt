package com.fensalia.core.ui

/** Default for LocalLooks: no renderer attached. */
internal object LooksNoRenderer : () -> LooksRenderer? {
    override fun invoke(): LooksRenderer? = null
}
