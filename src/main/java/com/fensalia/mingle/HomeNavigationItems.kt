package com.fensalia.mingle

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.NavigationBarItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.remember

internal class HomeNavigationItems(
    private val tabDelegate: MutableIntState,
) : @Composable (RowScope) -> Unit {
    @Composable
    override operator fun invoke(
        navigationBar: RowScope,
    ) {
        // Icons and labels are the compiler-generated composable singletons of MingleScreens.
        navigationBar.NavigationBarItem(
            selected = tabDelegate.intValue == 0,
            onClick = remember(tabDelegate) { { tabDelegate.intValue = 0 } },
            icon = MingleScreensSingletons.peopleTabIcon,
            label = MingleScreensSingletons.peopleTabLabel
        )
        navigationBar.NavigationBarItem(
            selected = tabDelegate.intValue == 1,
            onClick = remember(tabDelegate) { { tabDelegate.intValue = 1 } },
            icon = MingleScreensSingletons.hangoutsTabIcon,
            label = MingleScreensSingletons.hangoutsTabLabel
        )
        navigationBar.NavigationBarItem(
            selected = tabDelegate.intValue == 2,
            onClick = remember(tabDelegate) { { tabDelegate.intValue = 2 } },
            icon = MingleScreensSingletons.chatsTabIcon,
            label = MingleScreensSingletons.chatsTabLabel
        )
        navigationBar.NavigationBarItem(
            selected = tabDelegate.intValue == 3,
            onClick = remember(tabDelegate) { { tabDelegate.intValue = 3 } },
            icon = MingleScreensSingletons.meTabIcon,
            label = MingleScreensSingletons.meTabLabel
        )
        navigationBar.NavigationBarItem(
            selected = tabDelegate.intValue == 4,
            onClick = remember(tabDelegate) { { tabDelegate.intValue = 4 } },
            icon = MingleScreensSingletons.loungeTabIcon,
            label = MingleScreensSingletons.loungeTabLabel
        )
    }
}
