/*
 * Signs in as each of several profiles placed close together and checks who
 * `MingleRepository.people` returns and what the People and person screens show. Blocks and hides
 * are written through their repositories before the searches run. The hi test reads the stored
 * request and the account's counters straight from Firestore.
 */
package com.fensalia.mingle

import android.app.Application
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.fensalia.ComposeTest
import com.fensalia.core.data.BlockRepository
import com.fensalia.core.data.HideRepository
import com.fensalia.profileAt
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
class PeopleTest : ComposeTest() {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val db = FirebaseFirestore.getInstance()

    /**
     * Searches as [key] from its own stored position: the profile's `latE2` and `lngE2` divided by
     * 100.0, within 40.0. `myProfile()!!` fails the test when [key] has no profile.
     */
    private fun peopleOf(key: String) = runBlocking {
        signIn(key)
        val repo = MingleRepository(app)
        val mine = repo.myProfile()!!
        repo.people(mine, mine.latE2 / 100.0, mine.lngE2 / 100.0, 40.0).map { it.profile.name }
    }

    @Test
    fun twoPeopleNearEachOtherSeeEachOther() {
        profileAt("ana", "Ana", 40.45, -122.10, listOf("Hiking", "Chess"))
        profileAt("ben", "Ben", 40.40, -122.10, listOf("Hiking"))
        compose.setContent { PeopleTab {} }
        // Waits up to five seconds for a card whose text contains "Ana, ".
        compose.waitUntil(5_000) { compose.onAllNodes(androidx.compose.ui.test.hasText("Ana, ", substring = true)).fetchSemanticsNodes().isNotEmpty() }
        // A starred "Hiking", the interest both Ana and Ben list.
        compose.onNodeWithText("★ Hiking").assertExists()
        // Ana's own search gets Ben and not herself.
        assertEquals(listOf("Ben"), peopleOf("ana"))
    }

    @Test
    fun someoneIBlockedOrHidFromIsLeftOutBothWays() {
        val bo = profileAt("bo9", "Bo", 40.41, -122.10)
        val cy = profileAt("cy9", "Cy", 40.42, -122.10)
        profileAt("dee9", "Dee", 40.43, -122.10)
        profileAt("al9", "Al", 40.40, -122.10)
        runBlocking {
            // Al blocks Bo and hides from Cy; Dee is left alone, so she should still show to
            // everyone.
            BlockRepository().block(bo, "Bo", "mingle")
            HideRepository().hide(cy, "Cy", "mingle")
        }
        assertEquals(listOf("Dee"), peopleOf("al9"))
        // Bo's view of Cy is not under test, so Cy is filtered out and only Al's absence is
        // checked.
        assertEquals(listOf("Dee"), peopleOf("bo9").filter { it != "Cy" })
        // Cy misses Al as well, so hiding works both ways too, while Bo still shows to Cy.
        assertEquals(listOf("Bo", "Dee"), peopleOf("cy9").sorted())
    }

    @Test
    fun aHiIsStoredAndThe21stOfTheDayIsRefused() {
        val bo = profileAt("bo8", "Bo", 40.41, -122.10)
        val cy = profileAt("cy8", "Cy", 40.42, -122.10)
        val al = profileAt("al8", "Al", 40.40, -122.10)
        // Swapping `target` recomposes the same PersonScreen for another person without calling
        // setContent again.
        val target = mutableStateOf(bo)
        compose.setContent { PersonScreen(target.value, {}, {}) }
        compose.onNodeWithText("Say hi 👋").performScrollTo().performClick()
        compose.onNodeWithText("A note (optional)").performTextInput("Fancy a walk?")
        compose.onNodeWithText("Send").performClick()
        compose.onNodeWithText("Sent! You'll be able to chat if Bo says hi back.").assertExists()
        // The request's id joins the sender's and the receiver's uids, sender first.
        val hi = runBlocking { db.document("m_requests/${al}_$bo").get().await() }
        assertEquals("Fancy a walk?" to "PENDING", hi.getString("message") to hi.getString("status"))
        // Twenty today already.
        runBlocking { db.document("accounts/$al").update(mapOf("reqCount" to 20, "reqWindowStart" to Timestamp.now())).await() }
        target.value = cy
        compose.onNodeWithText("Say hi 👋").performScrollTo().performClick()
        compose.onNodeWithText("Send").performClick()
        compose.onNodeWithText("You've said hi to 20 people today. Try again tomorrow.").assertExists()
        // The refused hi writes no request for Cy.
        assertEquals(false, runBlocking { db.document("m_requests/${al}_$cy").get().await().exists() })
    }
}
