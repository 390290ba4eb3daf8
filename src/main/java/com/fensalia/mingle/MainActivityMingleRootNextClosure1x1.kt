package com.fensalia.mingle

import androidx.navigation.NavHostController
import kotlinx.coroutines.CoroutineScope

/** Moves on to the route the account is at now, fresh. */
internal class MainActivityMingleRootNextClosure1x1(private val nav: NavHostController) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        nav.goFresh(startFor())
    }
}
