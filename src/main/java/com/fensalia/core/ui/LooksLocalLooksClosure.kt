package com.fensalia.core.ui

/** Default for LocalLooks: no renderer attached. */
internal object LooksLocalLooksClosure : () -> LooksRenderer? {
    override fun invoke(): LooksRenderer? = null
}
