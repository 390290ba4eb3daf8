/*
 * Robolectric tests of the report dialog and the chat screen. They check that a report needs a
 * reason, that an under-18 reason is stored with MINOR_PREFIX, and that a report past the daily
 * cap stores nothing. They also check that a sent chat message appears on screen and as the room's
 * last text.
 */
package com.fensalia.core.ui

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.fensalia.ComposeTest
import com.fensalia.core.data.AccountRepository
import com.fensalia.core.data.ChatRepository
import com.fensalia.core.data.ReportCounter
import com.fensalia.signIn
import com.google.firebase.Timestamp
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ReportAndChatTest : ComposeTest() {
    private val db = FirebaseFirestore.getInstance()

    private fun reports() = runBlocking { db.collection("reports").get().await().documents }

    @Test
    fun aReportNeedsAReasonAndIsStoredWithItsPrefix() {
        val uid = signIn("al")
        // The account document is created first; the cap test then writes the report counter into
        // it.
        runBlocking { AccountRepository().create(uid, 1990, 1) }
        compose.setContent { ReportDialog("m_profile", "m_profiles/x", onBlock = null) {} }
        // Send stays disabled until a reason is picked.
        compose.onNodeWithText("Send report").assertIsNotEnabled()
        REPORT_REASONS.forEach { compose.onNodeWithText(it).assertExists() }
        compose.onNodeWithText("Looks under 18").performClick()
        compose.onNodeWithText("Send report").performClick()
        compose.onNodeWithText("An admin will look at this.").assertExists()
        // Stored as MINOR_PREFIX, a space, then the reason picked.
        assertEquals("$MINOR_PREFIX Looks under 18", reports().single().getString("reason"))
    }

    @Test
    fun aReportPastTheDailyCapIsRefused() {
        val uid = signIn("al")
        runBlocking {
            AccountRepository().create(uid, 1990, 1)
            // The count is already at PER_DAY, in a window that starts now, so the next report is
            // over the cap.
            db.collection("accounts").document(uid)
                .update(mapOf("repCount" to ReportCounter.PER_DAY, "repWindowStart" to Timestamp.now())).await()
        }
        compose.setContent { ReportDialog("m_profile", "m_profiles/x", onBlock = null) {} }
        compose.onNodeWithText("Something else").performClick()
        compose.onNodeWithText("Send report").performClick()
        compose.onNodeWithText("Couldn't send: ${ReportCounter.TOO_MANY}").assertExists()
        assertEquals(0, reports().size)
    }

    @Test
    fun aSentMessageShowsInTheChat() {
        val b = signIn("bo")
        val a = signIn("al")
        // The room id comes from pairId of the two uids, and the room is written active with both
        // as members.
        val room = ChatRepository.pairId(a, b)
        runBlocking { db.collection("m_chats").document(room).set(mapOf("members" to listOf(a, b), "active" to true)).await() }
        compose.setContent { ChatScreen("m_chats", room, "Bo", mapOf(b to "Bo"), true, "Chat ended", {}) }
        compose.onNodeWithText("Say hi 💬").assertExists()
        compose.onNodeWithText("Message").performTextInput("See you at eight")
        // The send button is found by its content description.
        compose.onNodeWithContentDescription("up-right-arrow").performClick()
        compose.waitUntil { compose.onAllNodesWithText("See you at eight").fetchSemanticsNodes().isNotEmpty() }
        // myRooms for Al must hold one room whose lastText is the message just sent.
        assertEquals("See you at eight", runBlocking { ChatRepository("m_chats").myRooms() }.single().lastText)
    }
}
