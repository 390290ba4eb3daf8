package com.fensalia.mingle

import androidx.navigation.NavOptionsBuilder

/** Opens a route on its own: everything before it, the graph's root included, is popped. */
internal object MainActivityGoFreshClosure : (NavOptionsBuilder) -> Unit {
    override fun invoke(options: NavOptionsBuilder) {
        options.popUpTo(0) { inclusive = true }
        options.launchSingleTop = true
    }
}
