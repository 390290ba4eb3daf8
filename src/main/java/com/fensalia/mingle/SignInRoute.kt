/*
 * A navigation destination that shows the shared SignInScreen with a title and tagline. Its
 * completion callback is remembered per next, so a new next gives a new SignInRouteDone, which
 * drops the uid and calls next.
 */
package com.fensalia.mingle

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import com.fensalia.core.ui.SignInScreen

internal class SignInRoute(private val next: () -> Unit) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry
    ) {
        SignInScreen(
            "Friends",
            "Find people near you who like the same things, and get together.",
            remember(next) { SignInRouteDone(next) }
        )
    }
}
