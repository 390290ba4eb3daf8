/*
 * Navigation destination that shows AdminScreen, passing back straight through and turning each
 * picked item into a route.
 */
package com.fensalia.mingle

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.fensalia.core.ui.AdminScreen

internal class AdminRoute(private val back: () -> Unit, private val go: (String) -> Unit) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry
    ) {
        // Only m_profile and hangout navigate, to person/id and hangout/id; any other type does
        // nothing.
        AdminScreen(back) { type, id ->
            if (type == "m_profile") go("person/$id") else if (type == "hangout") go("hangout/$id")
        }
    }
}
