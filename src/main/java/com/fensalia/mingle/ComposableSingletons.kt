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

// Composable lambdas shared by the Mingle screens (once the compiler's ComposableSingletons$MingleScreensKt).
object MingleScreensSingletons {
    // Home's tab bar: icon and label of each tab.
    val `lambda-4`: @Composable () -> Unit = { Icon(Icons.Default.People, contentDescription = null) }
    val `lambda-5`: @Composable () -> Unit = { Text("People") }
    val `lambda-6`: @Composable () -> Unit = { Icon(Icons.Default.Event, contentDescription = null) }
    val `lambda-7`: @Composable () -> Unit = { Text("Hangouts") }
    val `lambda-8`: @Composable () -> Unit = { Icon(Icons.Default.Chat, contentDescription = null) }
    val `lambda-9`: @Composable () -> Unit = { Text("Chats") }
    val `lambda-10`: @Composable () -> Unit = { Icon(Icons.Default.Person, contentDescription = null) }
    val `lambda-11`: @Composable () -> Unit = { Text("Me") }
    val `lambda-12`: @Composable () -> Unit = { Icon(Icons.Default.Forum, contentDescription = null) }
    val `lambda-13`: @Composable () -> Unit = { Text("Lounge") }

    // The buttons of a hi card in Chats.
    val `lambda-40`: @Composable RowScope.() -> Unit = { Text("Say hi back") }
    val `lambda-41`: @Composable RowScope.() -> Unit = { Text("Not now") }
    val `lambda-42`: @Composable RowScope.() -> Unit = { Text("Block") }
}
