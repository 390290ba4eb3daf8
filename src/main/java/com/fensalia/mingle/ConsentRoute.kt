/*
 * Navigation destination that passes CONSENT, the mingleConsent key, CONSENT_VERSION and a terms
 * link to ConsentScreen, and calls next from its completion callback.
 */
package com.fensalia.mingle

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.fensalia.core.ui.ConsentScreen

internal class ConsentRoute(private val next: () -> Unit) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry
    ) {
        ConsentScreen(CONSENT, "mingleConsent", CONSENT_VERSION, "https://app.example/terms.html") { next() }
    }
}
