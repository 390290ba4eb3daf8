/*
 * Runs MainActivity against a reset backend, with Al signed in, consented and past the welcome,
 * and Bo close by, and drives the Me tab. Each test opens Me from the People screen and acts
 * through its confirmation dialogs. It then checks effects outside the UI: the sign-in state, the
 * "mingle_checks" work, the names another account gets from `MingleRepository.people`, or the
 * Firestore documents left after deletion.
 */
package com.fensalia.mingle

import android.app.Application
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.fensalia.chooseGoogleAccount
import com.fensalia.core.data.AccountRepository
import com.fensalia.core.data.BlockRepository
import com.fensalia.profileAt
import com.fensalia.resetBackend
import com.fensalia.signIn
import com.fensalia.startDevice
import com.fensalia.waitForText
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import mediaserver.MediaServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The Me tab of a signed-in Al with a profile, near Bo. */
@RunWith(RobolectricTestRunner::class)
class MeTabTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val db = FirebaseFirestore.getInstance()
    private val bo: String
    private val al: String

    /**
     * Runs when the class is constructed, before the compose rule launches MainActivity, so the
     * backend, profiles and prefs are ready when the app starts.
     */
    init {
        resetBackend()
        startDevice()
        MediaServer.start()
        bo = profileAt("bo@example.test", "Bo", 40.41, -122.10)
        al = profileAt("al@example.test", "Al", 40.40, -122.10)
        runBlocking { AccountRepository().acceptConsent(al, "mingleConsent", CONSENT_VERSION) }
        // `commit` writes synchronously, so the welcome-seen flag for Al is stored before the
        // activity reads it.
        app.getSharedPreferences(com.fensalia.core.util.Welcome.PREFS, 0).edit().putBoolean(com.fensalia.core.util.Welcome.seenKey(al), true).commit()
    }

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Waits for the People screen first, so the tap lands only once the home screen is up.
     */
    private fun openMe() {
        compose.waitForText("People near you")
        compose.onNodeWithText("Me").performClick()
        compose.waitForText("Sign out")
    }

    /** The names [key] sees in People; Al is signed in again afterwards. */
    private fun peopleOf(key: String): List<String> = runBlocking {
        // Acts as [key]. The `also` that signs Al back in runs only after this block returns, so a
        // query that throws leaves [key] signed in.
        signIn(key)
        val repo = MingleRepository(app)
        // `myProfile()!!` fails the test if [key] has no profile. The search point is fixed near
        // Bo, not at [key]'s own position.
        repo.people(repo.myProfile()!!, 40.41, -122.10, 40.0).map { it.profile.name }
    }.also { signIn("al@example.test") }

    @Test
    fun signingOutStopsTheChecksAndReturnsToSignIn() {
        openMe()
        compose.onNodeWithText("Open-source notices").performScrollTo().performClick()
        compose.waitForText("Apache License", substring = true)
        compose.onNodeWithText("Close").performClick()
        compose.onNodeWithText("Sign out").performScrollTo().performClick()
        // Index 1 is the second "Sign out": the confirm button of the dialog the first tap opened,
        // placed after the tab's own row.
        compose.onAllNodesWithText("Sign out")[1].performClick()
        compose.waitForText("Continue with Google")
        assertNull(FirebaseAuth.getInstance().currentUser)
        val checks = WorkManager.getInstance(app).getWorkInfosForUniqueWork("mingle_checks").get()
        // `single()` also requires exactly one work entry under that unique name.
        assertEquals(WorkInfo.State.CANCELLED, checks.single().state)
    }

    @Test
    fun aBreakHidesMeFromPeopleUntilIComeBack() {
        openMe()
        compose.onNodeWithText("Take a break").performScrollTo().performClick()
        // `onLast` picks the dialog's "Take a break" over the row's.
        compose.onAllNodesWithText("Take a break").onLast().performClick()
        compose.waitForText("Come back")
        // While Al is on a break, Bo's search returns nobody, since Al is the only other profile
        // at this point.
        assertEquals(emptyList<String>(), peopleOf("bo@example.test"))
        compose.onNodeWithText("Come back").performClick()
        compose.waitForText("Take a break")
        // Someone who looks now (Bo's list is kept on Bo's phone for a while).
        profileAt("cy@example.test", "Cy", 40.42, -122.10)
        // Sorted, because only who appears is checked, not the order.
        assertEquals(listOf("Al", "Bo"), peopleOf("cy@example.test").sorted())
    }

    @Test
    fun unblockingFromTheBlockedListLetsThemShowAgain() {
        // Al blocks Bo before the app opens, so Al's own search must leave Bo out.
        runBlocking { BlockRepository().block(bo, "Bo", "mingle") }
        assertFalse("Bo" in peopleOf("al@example.test"))
        openMe()
        compose.onNodeWithText("Unblock").performScrollTo().performClick()
        // The second "Unblock" is the dialog's confirmation.
        compose.onAllNodesWithText("Unblock")[1].performClick()
        compose.waitForText("You haven't blocked anyone.")
        assertEquals(listOf("Bo"), peopleOf("al@example.test"))
    }

    @Test
    fun deletingTheAccountRemovesItsProfileAndMirrorsAndSignsOut() {
        // Blocking first creates the blockedBy/$bo/list/$al entry, so the test can check that
        // deletion removes that mirror too.
        runBlocking { BlockRepository().block(bo, "Bo", "mingle") }
        // Chooses Al's Google account, so any Google sign-in the deletion asks for names the same
        // account.
        chooseGoogleAccount("al@example.test")
        openMe()
        compose.onNodeWithText("Delete my account").performScrollTo().performClick()
        compose.onNodeWithText("Delete forever").performClick()
        compose.waitForText("Continue with Google")
        assertNull(FirebaseAuth.getInstance().currentUser)
        runBlocking {
            assertFalse(db.document("m_profiles/$al").get().await().exists())
            assertFalse(db.document("accounts/$al").get().await().exists())
            assertFalse(db.document("blockedBy/$bo/list/$al").get().await().exists())
        }
    }
}
