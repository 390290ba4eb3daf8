package com.fensalia.mingle

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.NavigationBarItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.remember

internal class MingleScreensMingleHomeClosure2x1(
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
            icon = MingleScreensSingletons.`lambda-4`,
            label = MingleScreensSingletons.`lambda-5`
        )
        navigationBar.NavigationBarItem(
            selected = tabDelegate.intValue == 1,
            onClick = remember(tabDelegate) { { tabDelegate.intValue = 1 } },
            icon = MingleScreensSingletons.`lambda-6`,
            label = MingleScreensSingletons.`lambda-7`
        )
        navigationBar.NavigationBarItem(
            selected = tabDelegate.intValue == 2,
            onClick = remember(tabDelegate) { { tabDelegate.intValue = 2 } },
            icon = MingleScreensSingletons.`lambda-8`,
            label = MingleScreensSingletons.`lambda-9`
        )
        navigationBar.NavigationBarItem(
            selected = tabDelegate.intValue == 3,
            onClick = remember(tabDelegate) { { tabDelegate.intValue = 3 } },
            icon = MingleScreensSingletons.`lambda-10`,
            label = MingleScreensSingletons.`lambda-11`
        )
        navigationBar.NavigationBarItem(
            selected = tabDelegate.intValue == 4,
            onClick = remember(tabDelegate) { { tabDelegate.intValue = 4 } },
            icon = MingleScreensSingletons.`lambda-12`,
            label = MingleScreensSingletons.`lambda-13`
        )
    }
}
