/*
 * Each tab icon and label, and each hi-card button label, is a single lambda held in an object, so
 * every screen that uses one gets the same instance on each recomposition. The icons set no
 * content description, so the paired label text is the only wording for each tab. The labels are
 * fixed English strings.
 */
package com.fensalia.mingle

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Chat
import androidx.compose.material.icons.filled.Event
import androidx.compose.material.icons.filled.Forum
import androidx.compose.material.icons.filled.People
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Composable lambdas shared by the Mingle screens.
object MingleScreensSingletons {
    // Home's tab bar: icon and label of each tab.
    val peopleTabIcon: @Composable () -> Unit = { Icon(Icons.Default.People, contentDescription = null) }
    /**
     * Each tab has a pair of vals, one for its icon and one for its label, built from the same
     * pattern.
     */
    val peopleTabLabel: @Composable () -> Unit = { Text("People") }
    val hangoutsTabIcon: @Composable () -> Unit = { Icon(Icons.Default.Event, contentDescription = null) }
    val hangoutsTabLabel: @Composable () -> Unit = { Text("Hangouts") }
    val chatsTabIcon: @Composable () -> Unit = { Icon(Icons.Default.Chat, contentDescription = null) }
    val chatsTabLabel: @Composable () -> Unit = { Text("Chats") }
    val meTabIcon: @Composable () -> Unit = { Icon(Icons.Default.Person, contentDescription = null) }
    val meTabLabel: @Composable () -> Unit = { Text("Me") }
    val loungeTabIcon: @Composable () -> Unit = { Icon(Icons.Default.Forum, contentDescription = null) }
    val loungeTabLabel: @Composable () -> Unit = { Text("Lounge") }

    // The buttons of a hi card in Chats.
    val hiCardSayHiBackLabel: @Composable RowScope.() -> Unit = { Text("Say hi back") }
    /**
     * The RowScope receiver matches the content slot of Material 3 buttons, so these lambdas can
     * be passed directly as a button's content.
     */
    val hiCardNotNowLabel: @Composable RowScope.() -> Unit = { Text("Not now") }
    val hiCardBlockLabel: @Composable RowScope.() -> Unit = { Text("Block") }
}
