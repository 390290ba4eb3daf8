/*
 * Robolectric tests of the data repositories against a store that is emptied before each test.
 * They check that blocks and hides write their mirror documents, that reports stop at
 * ReportCounter.PER_DAY, and that a chat room id is the same for both orders of a pair. They also
 * check that the room delivers messages through its flow. Each two-user test signs in the second
 * user last, so repository calls act as that user.
 */
package com.fensalia.core.data

import android.os.Looper
import com.fensalia.resetBackend
import com.fensalia.signIn
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DataRulesTest {
    private val db = FirebaseFirestore.getInstance()
    private fun exists(path: String) = runBlocking { db.document(path).get().await().exists() }

    @Before
    fun reset() = resetBackend()

    @Test
    fun aBlockWritesBothMirrorsAndAnUnblockRemovesThem() = runBlocking {
        val b = signIn("bo")
        // Signing in al after bo leaves al as the current user, so a is the blocker in every path
        // below.
        val a = signIn("al")
        BlockRepository().block(b, "Bo", "mingle")
        // A block writes one entry under the blocker's list and a mirror under the blocked user's
        // blockedBy list.
        assertTrue(exists("blocks/$a/list/$b") && exists("blockedBy/$b/list/$a"))
        assertEquals(setOf(b), BlockRepository().blockedIds())
        BlockRepository().unblock(b)
        assertFalse(exists("blocks/$a/list/$b") || exists("blockedBy/$b/list/$a"))
    }

    @Test
    fun aHideHasANamelessMirrorAndLeavesMeOutForThem() = runBlocking {
        val b = signIn("bo")
        val a = signIn("al")
        HideRepository().hide(b, "Bo", "mingle")
        assertTrue(exists("hides/$a/list/$b"))
        // The mirror under the hidden user carries no name field.
        assertFalse(db.document("hiddenBy/$b/list/$a").get().await().contains("name"))
        // Switches to bo, the hidden user, whose leaveOut set must include the hider.
        signIn("bo")
        assertTrue(a in HideRepository().leaveOut().all)
    }

    @Test
    fun reportsStopAtTheDailyCap() = runBlocking {
        val a = signIn("al")
        AccountRepository().create(a, 1990, 1)
        // Each filing uses a different path. The one after PER_DAY must fail with TOO_MANY and
        // leave exactly PER_DAY report documents.
        repeat(ReportCounter.PER_DAY) { ReportRepository().report("profile", "m_profiles/x$it", "spam") }
        val refused = runCatching { ReportRepository().report("profile", "m_profiles/y", "spam") }.exceptionOrNull()
        assertEquals(ReportCounter.TOO_MANY, refused?.message)
        assertEquals(ReportCounter.PER_DAY, db.collection("reports").get().await().documents.size)
    }

    @Test
    fun aPairHasOneRoomAndItsMessagesArriveThroughTheFlow() = runBlocking {
        val b = signIn("bo")
        val a = signIn("al")
        val room = ChatRepository.pairId(a, b)
        assertEquals(room, ChatRepository.pairId(b, a))
        db.collection("m_chats").document(room).set(mapOf("members" to listOf(a, b), "active" to true)).await()
        val chats = ChatRepository("m_chats")
        val seen = mutableListOf<List<Message>>()
        // With Unconfined, collection starts at once, so the flow is already collecting when the
        // message is sent.
        val job = launch(Dispatchers.Unconfined) { chats.messages(room).collect { seen += it } }
        chats.send(room, "  hello  ")
        // Idling the main looper lets pending main-thread callbacks run so the flow can emit.
        shadowOf(Looper.getMainLooper()).idle()
        // The spaces around the sent text are gone from the received message.
        assertEquals(listOf("hello"), seen.last().map { it.text })
        assertEquals(a, seen.last().single().from)
        assertEquals("hello", chats.myRooms().single().lastText)
        job.cancel()
    }
}
