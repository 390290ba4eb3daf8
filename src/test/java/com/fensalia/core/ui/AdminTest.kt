/*
 * Compose tests of AdminScreen, built on ComposeTest's reset backend and plain activity. One test
 * builds three nearby profiles and files a report against Bo. As an admin it then opens, holds and
 * dismisses that report, checking that the held profile leaves another user's People list and that
 * the reports collection ends empty. The other test checks that a user without the admin claim
 * sees the refusal text.
 */
package com.fensalia.core.ui

import android.app.Application
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ApplicationProvider
import com.fensalia.ComposeTest
import com.fensalia.core.data.AccountRepository
import com.fensalia.core.data.ReportRepository
import com.fensalia.mingle.MingleRepository
import com.fensalia.profileAt
import com.fensalia.signIn
import com.fensalia.waitForText
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import mediaserver.MediaServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AdminTest : ComposeTest() {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val db = FirebaseFirestore.getInstance()

    /** The names [key] sees in People. */
    private fun peopleOf(key: String) = runBlocking {
        // Signs in as key first, because myProfile and people are read as the current user.
        signIn(key)
        val repo = MingleRepository(app)
        repo.people(repo.myProfile()!!, 40.40, -122.10, 40.0).map { it.profile.name }
    }

    @Test
    fun anAdminSeesAReportHoldsTheProfileAndDismissesTheReport() {
        // ComposeTest does not start the media server, so this test starts it.
        MediaServer.start()
        val bo = profileAt("bo15", "Bo", 40.41, -122.10)
        profileAt("cy15", "Cy", 40.40, -122.10)
        profileAt("dee15", "Dee", 40.40, -122.10)
        // Before the report, Bo is visible to Dee.
        assertTrue("Bo" in peopleOf("dee15"))
        val al = signIn("al15")
        runBlocking {
            AccountRepository().create(al, 1990, 1)
            // al gets an account before reporting, as the report cap test also does.
            ReportRepository().report("m_profile", bo, "Fake profile or scam")
        }
        signIn("root15", admin = true)
        var opened = ""
        // The second lambda records the type and id that Open hands over.
        compose.setContent { AdminScreen({}) { type, id -> opened = "$type/$id" } }
        compose.waitForText("Fake profile or scam", substring = true)
        compose.onNodeWithText("Open").performScrollTo().performClick()
        assertEquals("m_profile/$bo", opened)
        compose.onNodeWithText("Hold").performScrollTo().performClick()
        compose.waitForText("Hidden. It no longer shows to anyone else.", substring = true)
        // After Hold, Cy sees only Dee. peopleOf signs in as cy15, so root15 is signed in again
        // before Dismiss.
        assertEquals(listOf("Dee"), peopleOf("cy15"))
        signIn("root15", admin = true)
        compose.onNodeWithText("Dismiss").performScrollTo().performClick()
        compose.waitForText("No reports.", substring = true)
        assertTrue(runBlocking { db.collection("reports").get().await().documents.isEmpty() })
    }

    @Test
    fun someoneWithoutTheAdminClaimIsNotLetIn() {
        signIn("al15")
        compose.setContent { AdminScreen({}) { _, _ -> } }
        compose.waitForText("This account isn't an admin.", substring = true)
    }
}
