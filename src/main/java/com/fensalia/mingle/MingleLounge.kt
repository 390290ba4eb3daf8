/*
 * Supplies this app's LoungeEdition, passing the build's version code and a factory that creates
 * NsfwChecks.
 */
package com.fensalia.mingle

import com.fensalia.core.ui.LoungeEdition
import com.fensalia.nsfw.NsfwChecks

// Mingle's Lounge edition.
internal object MingleLounge {
    /**
     * Built once, on first read.
     */
    val edition: LoungeEdition by lazy {
        LoungeEdition(
            "mingle",
            BuildConfig.VERSION_CODE,
            false,
            { NsfwChecks.create(it) },    // on-device picture check
        )
    }
}
