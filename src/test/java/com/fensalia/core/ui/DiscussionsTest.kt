/*
 * Robolectric UI tests of Mingle's Discussions, reached through the Lounge screen: replying to a
 * topic, reporting a reply twice, and suggesting and then withdrawing a topic. open runs before
 * each test. It switches the Lounge and Discussions flags on, gives al14 and bo14 profiles that
 * joined the Lounge two days ago, and writes one open topic, t1. It then sets the content once, as
 * a key over the screen state. discussions signs in, clears what the phone kept, and swaps
 * screen.value, so each call builds the Lounge screen afresh for that account.
 */
package com.fensalia.core.ui

import android.app.Application
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.fensalia.ComposeTest
import com.fensalia.core.data.DiscussionsRepository
import com.fensalia.core.data.LoungeRepository
import com.fensalia.core.util.Discussions
import com.fensalia.core.util.Lounge
import com.fensalia.mingle.MingleLounge
import com.fensalia.profileAt
import com.fensalia.reportAsSpam
import com.fensalia.signIn
import com.fensalia.waitForText
import com.google.firebase.Timestamp
import com.google.firebase.firestore.FirebaseFirestore
import java.util.Date
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Mingle's Discussions with one open topic; Al and Bo joined the Lounge two days ago. */
@RunWith(RobolectricTestRunner::class)
class DiscussionsTest : ComposeTest() {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val db = FirebaseFirestore.getInstance()
    /**
     * A tag and the content to show; the tag feeds key(), so a new tag throws away all remembered
     * UI state.
     */
    private val screen = mutableStateOf<Pair<String, @Composable () -> Unit>>("" to {})
    private val topic = db.collection("disc_topics").document("t1")

    @Before
    fun open() = runBlocking {
        db.document("app_config/lounge").set(mapOf("mingleOn" to true, "mingleDiscOn" to true)).await()
        // Two days back: 2 × 86,400,000 ms = 172,800,000 ms before now.
        val joined = Timestamp(Date(System.currentTimeMillis() - 2 * 86_400_000L))
        for ((key, name) in listOf("al14" to "Al", "bo14" to "Bo")) {
            db.document("lounge_me/${profileAt(key, name, 40.40, -122.10)}").set(mapOf("joinedAt" to joined)).await()
        }
        // replies starts at 0, so the later check for 1 counts exactly one reply; the topic is an
        // admin's, with an empty author.
        topic.set(mapOf("ed" to "mingle", "state" to "open", "listed" to true, "title" to "Best walks nearby?", "text" to "",
            "from" to "", "name" to "", "byAdmin" to true, "pinned" to false, "replies" to 0, "lastAt" to Timestamp.now())).await()
        // Set only once; later screens are swapped through screen.value, and key() rebuilds
        // whenever the tag changes.
        compose.setContent { key(screen.value.first) { screen.value.second() } }
    }

    /** [account]'s Discussions, on a phone where the rules were agreed to and that kept nothing else. */
    private fun discussions(account: String, tag: String = account) {
        signIn(account)
        // Local Lounge data and the Discussions preferences are wiped, as on a phone that kept
        // nothing.
        LoungeRepository.clearLocal(app)
        app.getSharedPreferences(DiscussionsRepository.PREFS, 0).edit().clear().commit()
        // The current rules version and the Discussions sub are stored, so the screen opens on
        // Discussions without the rules prompt; commit() writes them before the screen is
        // composed.
        app.getSharedPreferences(LoungeRepository.PREFS, 0).edit().putInt("loungeRulesVersion", Lounge.RULES_VERSION)
            .putString("loungeSub", Discussions.SUB_DISC).commit()
        screen.value = tag to { LoungeScreen(MingleLounge.edition) {} }
        compose.waitForIdle()
    }

    @Test
    fun aReplyShowsUnderItsTopicAndBumpsItsCount() {
        discussions("al14")
        compose.waitForText("Best walks nearby?")
        compose.onNodeWithText("Best walks nearby?").performClick()
        compose.waitForText(Discussions.NO_REPLIES)
        compose.onNodeWithText(Discussions.REPLY_HINT).performTextInput("The river loop")
        compose.onNodeWithText(Discussions.SEND).performClick()
        compose.waitForText("The river loop")
        // The topic's replies counter is read back as a Long, hence 1L.
        assertEquals(1L, runBlocking { topic.get().await().getLong("replies") })
    }

    @Test
    fun reportingAReplyTwiceSaysAlready() {
        signIn("bo14")
        runBlocking {
            val repo = DiscussionsRepository(app, "mingle")
            // Bo posts the reply through the repository, so Al finds it already there; the !!
            // fails the test if topic t1 can't be read.
            repo.reply(repo.topic("t1")!!, "Bo", "Buy my walking boots")
        }
        // Each call signs Al in again with a new tag, so the screen is rebuilt and the local
        // preferences are cleared in between.
        fun report(tag: String, answer: String) {
            discussions("al14", tag)
            compose.waitForText("Best walks nearby?")
            compose.onNodeWithText("Best walks nearby?").performClick()
            compose.waitForText("Buy my walking boots")
            compose.reportAsSpam(answer)
        }
        report("first", "An admin will look at this.")
        // The second report is answered "already" even after discussions cleared the Discussions
        // and Lounge preferences.
        report("second", "You already reported this reply.")
        // Two reports of the same reply leave a single stored report.
        assertEquals(1, runBlocking { db.collection("reports").get().await().documents.size })
    }

    @Test
    fun aSuggestionCanBeWithdrawn() {
        discussions("al14")
        compose.waitForText(Discussions.SUGGEST_BUTTON)
        compose.onNodeWithText(Discussions.SUGGEST_BUTTON).performClick()
        compose.onNodeWithText(Discussions.FIELD_TITLE).performTextInput("Board game night?")
        compose.onNodeWithText(Discussions.SUGGEST_SEND).performClick()
        compose.waitForText(Discussions.SUGGEST_SENT)
        compose.onNodeWithText(Discussions.WITHDRAW).performClick()
        // Waits up to 5 s until no Withdraw button is left.
        compose.waitUntil(5_000) { compose.onAllNodesWithText(Discussions.WITHDRAW).fetchSemanticsNodes().isEmpty() }
        assertTrue(runBlocking { db.collection("disc_suggest").get().await().documents.isEmpty() })
    }
}
