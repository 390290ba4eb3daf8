/*
 * Wraps the app's NavHost as a composable function object. It hands the shared controller, the
 * chosen start route, the navigation callbacks and the two pieces of home state down to
 * MingleRootRoutes, which builds the graph.
 */
package com.fensalia.mingle

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost

/** The Surface's content: the NavHost over the app's routes, starting at [startRoute]. */
internal class MingleRootNavHost(
    private val nav: NavHostController,
    private val startRoute: String,
    private val next: () -> Unit,
    private val back: () -> Unit,
    private val go: (String) -> Unit,
    private val context: Context,
    private val breakOver: MutableState<Boolean>,
    private val welcomeOpen: State<Boolean>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Each call builds a new MingleRootRoutes from these fields, so the routes it registers
        // capture the callbacks and state this object was given.
        NavHost(nav, startRoute, builder = MingleRootRoutes(nav, next, back, go, context, breakOver, welcomeOpen))
    }
}
