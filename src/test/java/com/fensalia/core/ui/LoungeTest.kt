/*
 * Robolectric UI tests of Mingle's Lounge: the length limit on posts, a post seen by someone
 * nearby, deleting one's own post, and a repeated report. open switches the Lounge on and builds
 * profiles for Bo and Al about 1.1 km apart, 0.01° of latitude. It then sets the content once, as
 * a key over screen. lounge signs in, wipes local Lounge data and swaps screen.value, so every
 * call shows a freshly built Lounge. join gets past the rules prompt, write types and posts, and
 * posts and reports read the whole collections straight from Firestore.
 */
package com.fensalia.core.ui

import android.app.Application
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.fensalia.ComposeTest
import com.fensalia.core.data.LoungeRepository
import com.fensalia.core.util.Lounge
import com.fensalia.core.util.LoungeText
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
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Mingle's Lounge, open, for Al and Bo who live near each other. */
@RunWith(RobolectricTestRunner::class)
class LoungeTest : ComposeTest() {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val db = FirebaseFirestore.getInstance()
    private val screen = mutableStateOf<Pair<String, @Composable () -> Unit>>("" to {})
    /**
     * The uids are filled in by open, which runs before each test.
     */
    private var bo = ""
    private var al = ""

    @Before
    fun open() {
        runBlocking { db.collection("app_config").document("lounge").set(mapOf("mingleOn" to true)).await() }
        bo = profileAt("bo13", "Bo", 40.41, -122.10)
        al = profileAt("al13", "Al", 40.40, -122.10)
        compose.setContent { key(screen.value.first) { screen.value.second() } }
    }

    /** [account]'s Lounge on a phone that kept nothing of the Lounge (as after signing in), or had agreed to the rules. */
    private fun lounge(account: String, tag: String = account, rulesSeen: Boolean = false, onOpenProfile: (String) -> Unit = {}) {
        signIn(account)
        LoungeRepository.clearLocal(app)
        // With rulesSeen, the current rules version is committed, so no rules prompt appears.
        if (rulesSeen) app.getSharedPreferences(LoungeRepository.PREFS, 0).edit().putInt("loungeRulesVersion", Lounge.RULES_VERSION).commit()
        screen.value = tag to { LoungeScreen(MingleLounge.edition, onOpenProfile) }
        compose.waitForIdle()
    }

    /**
     * Waits up to 5 s until no node shows the text.
     */
    private fun waitGone(text: String) =
        compose.waitUntil(5_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty() }

    private fun posts() = runBlocking { db.collection("lounge_posts").get().await().documents }

    private fun reports() = runBlocking { db.collection("reports").get().await().documents }

    private fun join() {
        // The rules prompt appears because lounge left nothing stored; the step waits until it has
        // gone.
        compose.waitForText("Got it")
        compose.onNodeWithText("Got it").performClick()
        waitGone("Got it")
    }

    private fun write(text: String) {
        // Clearing first keeps text left from an earlier post out of the new one.
        compose.onNodeWithText("Say something to the room").performTextClearance()
        compose.onNodeWithText("Say something to the room").performTextInput(text)
        compose.onNodeWithText("Post").performClick()
    }

    @Test
    fun afterTheRulesAPostOverTheLimitIsRefusedAndAPostShowsToSomeoneNearby() {
        lounge("al13")
        join()
        // The field takes every letter (it shows the count); the post is refused when sent.
        write("a".repeat(Lounge.TEXT_MAX + 1))
        compose.onNodeWithText("Post it").performClick()
        compose.waitForText(LoungeText.Problem.TOO_LONG.message)
        // The refused post stored nothing.
        assertEquals(0, posts().size)
        write("Anyone up for a coffee walk?")
        compose.waitUntil(5_000) { posts().size == 1 }

        var opened = ""
        // onOpenProfile records the uid that tapping an author hands over.
        lounge("bo13") { opened = it }
        join()
        compose.waitForText("Anyone up for a coffee walk?")
        compose.onNodeWithText("Al").performClick()
        // Tapping Al's name must open Al's profile uid.
        assertEquals(al, opened)
    }

    @Test
    fun deletingMyPostRemovesIt() {
        lounge("al13")
        join()
        write("Gone by tonight")
        compose.onNodeWithText("Post it").performClick()
        compose.waitForText("Gone by tonight")
        compose.onNodeWithContentDescription("More").performClick()
        // The first Delete is the menu item, and the second confirms it.
        compose.onNodeWithText("Delete").performClick()
        compose.onNodeWithText("Delete").performClick()
        waitGone("Gone by tonight")
        assertEquals(0, posts().size)
    }

    @Test
    fun aReportIsStoredOnceAndASecondOneIsAlreadyIn() {
        signIn("al13")
        runBlocking {
            val repo = LoungeRepository(app, "mingle")
            // Al joins and posts through the repository to the near room; the !! fails the test if
            // Al has no profile.
            repo.join()
            repo.post(Lounge.ROOM_NEAR, repo.myProfile()!!, "Buy my followers", null, null)
            // Bo joined two days ago, so Bo may report.
            db.collection("lounge_me").document(bo).set(mapOf("joinedAt" to Timestamp(Date(System.currentTimeMillis() - 2 * 86_400_000L)))).await()
        }
        fun report(tag: String, answer: String) {
            // rulesSeen is true here, so Bo goes straight to the feed.
            lounge("bo13", tag, rulesSeen = true)
            compose.waitForText("Buy my followers")
            compose.reportAsSpam(answer)
        }
        report("first", "An admin will look at this.")
        // Once reported, the post disappears from Bo's feed.
        waitGone("Buy my followers")
        // single() fails unless exactly one report was stored.
        assertEquals("Spam or scam", reports().single().getString("reason"))
        // Another phone of Bo's, which doesn't know of the report.
        report("second", "You already reported this post.")
        assertEquals(1, reports().size)
    }
}
