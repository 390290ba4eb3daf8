/*
 * Fills the home bottom bar with five items, one for each tab index from 0 to 4, and all of them
 * read and write one shared tab state. An item shows as selected when the state equals its index,
 * and clicking it writes that index, which recomposes every item.
 */
package com.fensalia.mingle

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.NavigationBarItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.remember

internal class HomeNavigationItems(
    private val tab: MutableIntState,
) : @Composable (RowScope) -> Unit {
    /**
     * Each onClick lambda is remembered against tab, so the same lambda is reused across
     * recompositions until a different state object is passed in.
     */
    @Composable
    override operator fun invoke(
        navigationBar: RowScope,
    ) {
        // Icons and labels are the shared lambdas of MingleScreensSingletons.
        navigationBar.NavigationBarItem(
            selected = tab.intValue == 0,
            onClick = remember(tab) { { tab.intValue = 0 } },
            icon = MingleScreensSingletons.peopleTabIcon,
            label = MingleScreensSingletons.peopleTabLabel
        )
        navigationBar.NavigationBarItem(
            selected = tab.intValue == 1,
            onClick = remember(tab) { { tab.intValue = 1 } },
            icon = MingleScreensSingletons.hangoutsTabIcon,
            label = MingleScreensSingletons.hangoutsTabLabel
        )
        navigationBar.NavigationBarItem(
            selected = tab.intValue == 2,
            onClick = remember(tab) { { tab.intValue = 2 } },
            icon = MingleScreensSingletons.chatsTabIcon,
            label = MingleScreensSingletons.chatsTabLabel
        )
        navigationBar.NavigationBarItem(
            selected = tab.intValue == 3,
            onClick = remember(tab) { { tab.intValue = 3 } },
            icon = MingleScreensSingletons.meTabIcon,
            label = MingleScreensSingletons.meTabLabel
        )
        // The order of these items fixes each tab's index: people 0, hangouts 1, chats 2, me 3 and
        // lounge 4. A new tab needs both a new index and a matching item.
        navigationBar.NavigationBarItem(
            selected = tab.intValue == 4,
            onClick = remember(tab) { { tab.intValue = 4 } },
            icon = MingleScreensSingletons.loungeTabIcon,
            label = MingleScreensSingletons.loungeTabLabel
        )
    }
}
