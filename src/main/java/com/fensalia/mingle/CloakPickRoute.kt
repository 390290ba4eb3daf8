/*
 * Navigation destination that shows CloakPicker for the mingle section and passes back as its
 * exit; scope and entry are unused and no route arguments are read.
 */
package com.fensalia.mingle

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.fensalia.core.ui.CloakPicker

internal class CloakPickRoute(private val back: () -> Unit) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry
    ) {
        CloakPicker("mingle", back)
    }
}
