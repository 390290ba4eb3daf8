/*
 * Drives the hangout screens inside one Compose host whose content is swapped step by step, with a
 * location fix in place. Each step signs in an account and then shows a screen through `show`, so
 * the order of those calls decides who acts. The checks cover both what the UI says and what is
 * stored in the "hangouts" collection. One test has a start time already past refused with nothing
 * stored. The other follows a hangout from creation, through a nearby person joining and reaching
 * its chat, to its cancellation.
 */
package com.fensalia.mingle

import android.Manifest
import android.app.Application
import android.location.Location
import android.location.LocationManager
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.fensalia.ComposeTest
import com.fensalia.profileAt
import com.fensalia.signIn
import com.fensalia.waitForText
import com.google.firebase.firestore.FirebaseFirestore
import java.util.Calendar
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HangoutsTest : ComposeTest() {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * The screen now shown, paired with a tag. The host is keyed on the tag, so a new tag throws
     * away the old composition and its state, while reusing a tag keeps them.
     */
    private val screen = mutableStateOf<Pair<String, @Composable () -> Unit>>("" to {})

    @Before
    fun here() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        // A fresh fix at Al's profile position, for any screen code that reads the device
        // location.
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(
            Location(LocationManager.GPS_PROVIDER).apply { latitude = 40.40; longitude = -122.10; time = System.currentTimeMillis() })
        // Content is set only here, once per test. Later screens arrive by writing `screen`, which
        // recomposes this host.
        compose.setContent { key(screen.value.first) { screen.value.second() } }
    }

    /**
     * Signs in before swapping the screen, so the new content composes as that account. It then
     * waits for idle, so the next action sees the new screen.
     */
    private fun show(account: String, tag: String = account, content: @Composable () -> Unit) {
        signIn(account)
        screen.value = tag to content
        compose.waitForIdle()
    }

    private fun hangouts() = runBlocking { FirebaseFirestore.getInstance().collection("hangouts").get().await().documents }

    @Test
    fun aStartTimeThatHasPassedIsRefused() {
        profileAt("al11", "Al", 40.40, -122.10)
        show("al11") { NewHangoutScreen({}) {} }
        compose.onNodeWithText("Title").performTextInput("Board games")
        compose.onNodeWithText("Today").performScrollTo().performClick()
        // Taps "Earlier" once for each hour from now until 18:00, wrapping past midnight. At 10:00
        // that is (18 - 10 + 24) % 24 = 8 taps, at 20:00 it is 22, and at 18:00 none.
        repeat((18 - Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 24) % 24) { compose.onNodeWithText("Earlier").performScrollTo().performClick() }
        compose.onNodeWithText("Create hangout").performScrollTo().performClick()
        compose.waitForText("That time has already passed today. Pick a later time or another day.")
        // A refusal must also leave the collection empty.
        assertTrue(hangouts().isEmpty())
    }

    @Test
    fun aNearbyPersonJoinsAHangoutAndGetsItsChatUntilItIsCancelled() {
        profileAt("bo11", "Bo", 40.41, -122.10)
        profileAt("al11", "Al", 40.40, -122.10)
        var created = ""
        // The second callback receives the new hangout's id; the wait below polls until it is set.
        show("al11") { NewHangoutScreen({}) { created = it } }
        compose.onNodeWithText("Title").performTextInput("Sunday hike")
        compose.onNodeWithText("Create hangout").performScrollTo().performClick()
        compose.waitUntil { created.isNotEmpty() }

        var opened = ""
        show("bo11") { HangoutsTab { opened = it } }
        compose.waitForText("Sunday hike")
        compose.onNodeWithText("Sunday hike").performClick()
        assertEquals("hangout/$created", opened)
        // This tag differs from the previous one, so the hangout screen composes fresh instead of
        // keeping the tab's state.
        show("bo11", "hangout") { HangoutScreen(created, {}, {}) }
        compose.onNodeWithText("Join").performScrollTo().performClick()
        // "Group chat" appearing is the sign that joining went through.
        compose.waitForText("Group chat")
        show("bo11", "group") { GroupChatScreen(created) {} }
        compose.waitForText("Say hi 💬")

        show("al11") { HangoutScreen(created, {}, {}) }
        compose.onNodeWithText("Cancel hangout").performScrollTo().performClick()
        compose.onNodeWithText("Cancel it").performClick()
        compose.waitForText("Cancelled")
        show("bo11") { HangoutsTab {} }
        // Once the hangout is cancelled, Bo's tab shows the empty-list message again.
        compose.waitForText("No hangouts near you yet. Start one!")
    }
}
