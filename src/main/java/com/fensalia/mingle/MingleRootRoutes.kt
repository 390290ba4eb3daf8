/*
 * Registers the app's routes on a NavGraphBuilder. Each entry builds its screen's route object
 * from the callbacks that screen needs, then invokes it with the composable's scope and back-stack
 * entry. The sign_in, age and consent steps get only next, which re-runs the start check and moves
 * on. setup and new_hangout get the controller itself. home gets the tab callbacks and its two
 * states. The other screens get back, plus go where they can open further screens.
 */
package com.fensalia.mingle

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable

/** The app's routes and the screen each opens. */
internal class MingleRootRoutes(
    private val nav: NavHostController,
    private val next: () -> Unit,
    private val back: () -> Unit,
    private val go: (String) -> Unit,
    private val context: Context,
    private val breakOver: MutableState<Boolean>,
    private val welcomeOpen: State<Boolean>,
) : (NavGraphBuilder) -> Unit {
    override fun invoke(graph: NavGraphBuilder) {
        // Inside content, this is the composable's AnimatedContentScope and it is the
        // NavBackStackEntry; both are passed on to the route object.
        graph.composable("sign_in", content = { SignInRoute(next)(this, it) })
        graph.composable("age", content = { AgeRoute(next)(this, it) })
        graph.composable("consent", content = { ConsentRoute(next)(this, it) })
        graph.composable("setup", content = { SetupRoute(nav)(this, it) })
        graph.composable("home", content = { HomeRoute(go, next, breakOver, welcomeOpen)(this, it) })
        graph.composable("edit", content = { EditRoute(back)(this, it) })
        // {uid} is a navigation argument, so any route of the form person/<something>, such as one
        // built with go("person/" + uid), opens this entry. The hangout, chat and group routes
        // below work the same way.
        graph.composable("person/{uid}", content = { PersonRoute(back, go)(this, it) })
        graph.composable("hangout/{id}", content = { HangoutRoute(back, go)(this, it) })
        graph.composable("new_hangout", content = { NewHangoutRoute(back, nav)(this, it) })
        graph.composable("chat/{room}", content = { ChatRoute(back, go)(this, it) })
        graph.composable("group/{id}", content = { GroupRoute(back)(this, it) })
        graph.composable("cloak", content = { CloakRoute(back, go)(this, it) })
        // cloak/pick is a separate fixed route and does not match cloak.
        graph.composable("cloak/pick", content = { CloakPickRoute(back)(this, it) })
        graph.composable("admin", content = { AdminRoute(back, go)(this, it) })
    }
}
