package com.fensalia.mingle

import androidx.navigation.NavOptionsBuilder

/** Opens a route on its own: everything before it is popped, down to the graph itself. */
internal object GoFreshOptions : (NavOptionsBuilder) -> Unit {
    override fun invoke(options: NavOptionsBuilder) {
        options.popUpTo(0)
        options.launchSingleTop = true
    }
}
