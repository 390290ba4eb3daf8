/*
 * Robolectric tests of cloaking: hiding from someone by their email address, by a name within a
 * distance, from the control on a profile, and from a picker of people already seen. Each test
 * switches accounts with signIn, makes the cloak as one account, and then checks the result as the
 * other. It checks either through HideRepository.hidFromMeIds or by reading the hides and hiddenBy
 * documents straight from Firestore. privacyOn runs before every test and turns on both privacy
 * switches. person builds an account, a saved profile and a name check, in that order, and returns
 * the new uid.
 */
package com.fensalia.core.ui

import android.app.Application
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.fensalia.ComposeTest
import com.fensalia.core.data.AccountRepository
import com.fensalia.core.data.CloakNameCalls
import com.fensalia.core.data.CloakNameResult
import com.fensalia.core.data.HideEmailCalls
import com.fensalia.core.data.HideEmailResult
import com.fensalia.core.data.HideRepository
import com.fensalia.core.data.SeenPeopleStore
import com.fensalia.core.util.Geo
import com.fensalia.mingle.MingleProfile
import com.fensalia.mingle.MingleRepository
import com.fensalia.signIn
import com.fensalia.waitForText
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import mediaserver.MediaServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CloakTest : ComposeTest() {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * The shared Firestore instance, used to write config before a test and to read the hides and
     * hiddenBy documents afterwards.
     */
    private val db = FirebaseFirestore.getInstance()

    @Before
    fun privacyOn() = runBlocking<Unit> {
        MediaServer.start()
        // Awaited, so both switches are stored before the test body runs.
        db.document("app_config/privacy").set(mapOf("emailHideOn" to true, "nameCloakOn" to true)).await()
    }

    /** Account [key] signs in with a profile named [name] at [lat], [lng], saved as the app saves it, name check included. */
    private fun person(key: String, name: String, lat: Double, lng: Double): String = runBlocking {
        // signIn returns the uid and leaves this account signed in for the steps below.
        val uid = signIn(key)
        AccountRepository().create(uid, 1990, 1)
        MingleRepository(app).save(MingleProfile(name = name, birthYear = 1990, birthMonth = 1), lat, lng)
        CloakNameCalls.of(app).backgroundNameCheck("m", name, Geo.toZoneE2(lat), Geo.toZoneE2(lng), true)
        uid
    }

    @Test
    fun aCloakByEmailHidesMeFromThatAccountUntilUncloaked() = runBlocking {
        signIn("bo")
        // Bo checks in before Al adds Bo's address, and the check-in itself must report true.
        assertTrue(HideEmailCalls.of(app).checkIn(force = true))
        val al = signIn("al")
        // The address has leading and trailing spaces and mixed case, yet the assertion below
        // expects it to reach Bo's account; the cast fails the test if add returns anything other
        // than Done.
        val added = HideEmailCalls.of(app).add("  Bo@Example.test ") as HideEmailResult.Done
        signIn("bo")
        // Read as Bo: the ids of the accounts that are cloaked from the signed-in account.
        assertEquals(setOf(al), HideRepository().hidFromMeIds())
        signIn("al")
        // Removal is given the entry that add returned, not the typed address.
        assertTrue(HideEmailCalls.of(app).remove(added.entry) is HideEmailResult.Done)
        signIn("bo")
        assertTrue(HideRepository().hidFromMeIds().isEmpty())
    }

    @Test
    fun aNameCloakCoversThatNameWithinItsDistanceOnly() = runBlocking {
        person("bo1", "Bo", 40.45, -122.10)         // about 6 km away
        person("bo2", "Bo", 41.00, -122.10)         // about 67 km away
        // Al is created last, so Al is signed in when the name cloak is added.
        val al = person("al", "Al", 40.40, -122.10)
        // A radius of 10 falls between the two Bos: 0.05° of latitude is about 5.6 km and 0.60° is
        // about 67 km, so only bo1 should be covered.
        assertEquals(CloakNameResult.Saved, CloakNameCalls.of(app).add("Bo", 10, null, null, "mingle"))
        signIn("bo1")
        assertEquals(setOf(al), HideRepository().hidFromMeIds())
        signIn("bo2")
        assertTrue(HideRepository().hidFromMeIds().isEmpty())
    }

    @Test
    fun theControlOnAProfileCloaksMeFromThemAndUncloaks() {
        val bo = signIn("bo")
        val al = signIn("al")
        // The control shows Bo's uid while Al is signed in, so Al is the one who cloaks.
        compose.setContent { HideProfileControl(bo, "Bo", "mingle") }
        compose.waitForText("Cloak me from Bo")
        compose.onNodeWithText("Cloak me from Bo").performClick()
        // The second click confirms the cloak in the follow-up prompt.
        compose.onNodeWithText("Cloak me").performClick()
        compose.waitForText("You're cloaked from Bo.")
        // The mirror document is kept under the person cloaked from (Bo), with the cloaker (Al) as
        // its id.
        assertTrue(runBlocking { db.document("hiddenBy/$bo/list/$al").get().await().exists() })
        compose.onNodeWithText("Uncloak").performClick()
        // After the first click, two nodes read "Uncloak"; the second one confirms.
        compose.onAllNodesWithText("Uncloak")[1].performClick()
        compose.waitForText("Uncloaked.")
        assertFalse(runBlocking { db.document("hiddenBy/$bo/list/$al").get().await().exists() })
    }

    @Test
    fun anInvalidEmailLineIsRefusedWithTheSheetsMessage() {
        signIn("al")
        compose.setContent { CloakModeScreen("mingle", {}, {}) }
        compose.onNodeWithText("Cloak by email").performClick()
        // Only the second line is malformed, and the message quotes that line exactly.
        compose.onNodeWithText("Email addresses").performTextInput("bo@example.test\nnot-an-address")
        compose.onNodeWithText("\"not-an-address\" doesn't look like an email address.").assertExists()
    }

    @Test
    fun cloakingSeveralFromThePickerWritesEachWithItsMirror() {
        val bo = signIn("bo")
        val cy = signIn("cy")
        val al = signIn("al")
        // Al records having seen Bo and Cy, so the picker has both to offer.
        SeenPeopleStore.record(app, al, bo, "Bo", "mingle", "people")
        SeenPeopleStore.record(app, al, cy, "Cy", "mingle", "people")
        compose.setContent { CloakPicker("mingle") {} }
        compose.onNodeWithText("Bo").performClick()
        compose.onNodeWithText("Cy").performClick()
        // The button's label carries the number selected, here 2.
        compose.onNodeWithText("Cloak me from them (2)").performClick()
        compose.onNodeWithText("Cloak me").performClick()
        // Polls until Al's own hides list holds one document per person picked.
        compose.waitUntil { runBlocking { db.collection("hides").document(al).collection("list").get().await().documents.size == 2 } }
        for (other in listOf(bo, cy)) {
            assertTrue(runBlocking { db.document("hiddenBy/$other/list/$al").get().await().exists() })
        }
        // No reverse mirror is written: the cloak goes one way only.
        assertFalse(runBlocking { db.document("hiddenBy/$al/list/$bo").get().await().exists() })
    }
}
