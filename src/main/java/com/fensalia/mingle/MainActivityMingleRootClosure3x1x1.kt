package com.fensalia.mingle

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable

/** The app's routes and the screen each opens. */
internal class MainActivityMingleRootClosure3x1x1(
    private val nav: NavHostController,
    private val next: () -> Unit,
    private val back: () -> Unit,
    private val go: (String) -> Unit,
    private val context: Context,
    private val breakOver: MutableState<Boolean>,
    private val welcomeOpen: State<Boolean>,
) : (NavGraphBuilder) -> Unit {
    override fun invoke(graph: NavGraphBuilder) {
        graph.composable("sign_in", content = { MainActivityMingleRootClosure3x1x1x1(next)(this, it) })
        graph.composable("age", content = { MainActivityMingleRootClosure3x1x1x2(next)(this, it) })
        graph.composable("consent", content = { MainActivityMingleRootClosure3x1x1x3(next)(this, it) })
        graph.composable("setup", content = { MainActivityMingleRootClosure3x1x1x4(nav)(this, it) })
        graph.composable("home", content = { MainActivityMingleRootClosure3x1x1x5(go, next, breakOver, welcomeOpen)(this, it) })
        graph.composable("edit", content = { MainActivityMingleRootClosure3x1x1x6(back)(this, it) })
        graph.composable("person/{uid}", content = { MainActivityMingleRootClosure3x1x1x7(back, go)(this, it) })
        graph.composable("hangout/{id}", content = { MainActivityMingleRootClosure3x1x1x10(back, go)(this, it) })
        graph.composable("new_hangout", content = { MainActivityMingleRootClosure3x1x1x11(back, nav)(this, it) })
        graph.composable("chat/{room}", content = { MainActivityMingleRootClosure3x1x1x12(back, go)(this, it) })
        graph.composable("group/{id}", content = { MainActivityMingleRootClosure3x1x1x13(back)(this, it) })
        graph.composable("cloak", content = { MainActivityMingleRootClosure3x1x1x8(back, go)(this, it) })
        graph.composable("cloak/pick", content = { MainActivityMingleRootClosure3x1x1x9(back)(this, it) })
        graph.composable("admin", content = { MainActivityMingleRootClosure3x1x1x14(back, go)(this, it) })
    }
}
