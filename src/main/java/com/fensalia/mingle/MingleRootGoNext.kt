package com.fensalia.mingle

import androidx.navigation.NavHostController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Moves on to the route the account is at now, fresh; the navigation itself on the main thread. */
internal class MingleRootGoNext(private val nav: NavHostController) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val route = startFor()
        withContext(Dispatchers.Main.immediate) { nav.goFresh(route) }
    }
}
