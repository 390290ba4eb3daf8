/*
 * A Robolectric test of a Hi accepted into a chat and used by both accounts, in this order. Al
 * says hi to Bo, and Bo's Chats tab opens the pair's room. Al sends a message, which Bo sees both
 * in the list and in the chat. Bo closes the chat, and Al's list then shows it ended. show signs
 * in and swaps screen, so each step renders as the signed-in account.
 */
package com.fensalia.mingle

import android.app.Application
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.fensalia.ComposeTest
import com.fensalia.core.data.ChatRepository
import com.fensalia.profileAt
import com.fensalia.signIn
import com.fensalia.waitForText
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ChatsTest : ComposeTest() {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    /** The screen shown, for the account signed in when it was set. */
    private val screen = mutableStateOf<Pair<String, @androidx.compose.runtime.Composable () -> Unit>>("" to {})

    private fun show(account: String, content: @androidx.compose.runtime.Composable () -> Unit) {
        signIn(account)
        screen.value = account to content
        compose.waitForIdle()
    }

    @Test
    fun aHiAcceptedOpensOneChatForBothThatCarriesTheirMessagesUntilClosed() {
        // The two profiles are about 1.1 km apart; al10 stays signed in, so Al is the one who
        // sends the hi.
        val bo = profileAt("bo10", "Bo", 40.41, -122.10)
        val al = profileAt("al10", "Al", 40.40, -122.10)
        runBlocking { MingleRepository(app).sayHi(bo, "Coffee?") }
        val room = ChatRepository.pairId(al, bo)
        // The content is set once; key() rebuilds it whenever a different account is shown.
        compose.setContent { key(screen.value.first) { screen.value.second() } }

        var opened = ""
        show("bo10") { ChatsTab { opened = it } }
        compose.waitForText("\"Coffee?\"")
        compose.onNodeWithText("Say hi back").performClick()
        compose.waitUntil { opened.isNotEmpty() }
        // Accepting opens the route "chat/" followed by the room's pairId.
        assertEquals("chat/$room", opened)

        show("al10") { PersonChatScreen(room, {}, {}) }
        compose.waitForText("Say hi 💬")
        compose.onNodeWithText("Message").performTextInput("Eight at the corner café?")
        compose.onNodeWithContentDescription("up-right-arrow").performClick()

        // Bo's Chats list shows the latest message.
        show("bo10") { ChatsTab {} }
        compose.waitForText("Eight at the corner café?")
        show("bo10") { PersonChatScreen(room, {}, {}) }
        compose.waitForText("Eight at the corner café?")
        compose.onNodeWithContentDescription("More").performClick()
        compose.onNodeWithText("Close chat").performClick()

        show("al10") { ChatsTab {} }
        // After Bo closes the chat, Al's list marks it as ended.
        compose.waitForText("Chat ended")
    }
}
