/*
 * Navigation destination for a one-to-one chat that reads the room argument and hands it to
 * PersonChatScreen with back and go.
 */
package com.fensalia.mingle

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry

internal class ChatRoute(private val back: () -> Unit, private val go: (String) -> Unit) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry
    ) {
        // A missing arguments bundle or room argument becomes an empty string, so the screen
        // always receives a non-null id.
        PersonChatScreen(entry.arguments?.getString("room").orEmpty(), back, go)
    }
}
