/*
 * Robolectric tests of library screens: a voice intro that goes up to MediaServer and plays back,
 * and the admins' VIP spots. waitFor polls with the main looper drained on each pass, and showing
 * and free count semantics nodes without failing when there are none. The voice test uploads
 * random bytes through MediaEditSession and clears the local media cache. It then presses Play and
 * checks that the player was handed the re-downloaded cache file, with the same bytes. The VIP
 * test signs in as an admin, gives Bo a spot, checks Vip.toLoad and Vip.pick against it, and then
 * ends it.
 */
package com.fensalia.core.ui

import android.app.Application
import android.os.Looper
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.ui.Modifier
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.fensalia.ComposeTest
import com.fensalia.core.data.VipRepository
import com.fensalia.core.media.MediaClient
import com.fensalia.core.media.MediaEditSession
import com.fensalia.core.media.MediaKeys
import com.fensalia.core.util.Vip
import com.fensalia.signIn
import com.google.firebase.firestore.FirebaseFirestore
import java.io.File
import kotlin.random.Random
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import mediaserver.MediaServer
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

/** Library parts Friends doesn't call: the voice intro editor and player, and the admins' VIP spots. */
@RunWith(RobolectricTestRunner::class)
class LibraryPartsTest : ComposeTest() {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    /** Waits with the main looper running: the editor's uploads finish on the main thread. */
    private fun waitFor(condition: () -> Boolean) =
        compose.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); condition() }

    /**
     * Uses onAllNodes, so a text that isn't there gives false rather than an assertion failure.
     */
    private fun showing(text: String) = compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()

    /** How many VIP spots show as free. */
    private fun free() = compose.onAllNodes(hasText("Free")).fetchSemanticsNodes().size

    @Test
    fun aVoiceIntroPlaysBackTheBytesItWasUploadedWith() {
        MediaServer.start()
        val uid = signIn("al")
        // The session starts for Al with empty lists and no profile loaded.
        val session = MediaEditSession(app).apply { start(uid, emptyList(), emptyList(), "", profileLoaded = false) }
        // Seed 7 gives the same 20,000 bytes on every run.
        val clip = Random(7).nextBytes(20_000)
        val recorded = File(app.cacheDir, "recorded.m4a").apply { writeBytes(clip) }
        // The phone's player can't play here: note what it is handed and let it start.
        var handed: DataSource? = null
        // The recorded source is what the assertion at the end compares; MediaInfo reports a 3,000
        // ms clip with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider { source -> handed = source; ShadowMediaPlayer.MediaInfo(3_000, 0) }
        compose.setContent { VoiceEditor(session) }
        // runOnIdle calls addVoice on the UI thread, after composition has settled.
        compose.runOnIdle { session.addVoice(recorded) }
        // voice becomes non-empty once the upload is done; its value names the cache file checked
        // below.
        waitFor { session.voice.isNotEmpty() }
        // Fetched back from the server, not from the copy the upload left in the cache.
        MediaClient(app).clearCache()
        compose.onNodeWithText("▶ Play").performClick()
        waitFor { showing("■ Stop") }
        // The file that should exist is derived from MediaClient's cache folder and
        // MediaKeys.cacheFileName of the uploaded voice.
        val cached = File(MediaClient(app).cacheDir, MediaKeys.cacheFileName(session.voice))
        assertEquals(DataSource.toDataSource(cached.path), handed)
        // The downloaded file must match the original clip byte for byte.
        assertArrayEquals(clip, cached.readBytes())
    }

    @Test
    fun aSpotAnAdminGivesShowsUntilItIsEnded() {
        val bo = signIn("bo")
        runBlocking {
            // Bo gets a profile with gender WOMAN, which is what the Women spot and the pick
            // checks below rely on.
            FirebaseFirestore.getInstance().document("d_profiles/$bo")
                .set(mapOf("name" to "Bo", "gender" to "WOMAN", "birthYear" to 1990L, "birthMonth" to 1L)).await()
        }
        signIn("admin", admin = true)
        val messages = mutableListOf<String>()
        compose.setContent {
            // A scrolling column, so performScrollTo can reach fields lower down; each message
            // from the screen is appended to messages.
            Column(Modifier.verticalScroll(rememberScrollState())) { VipSpotsAdmin({}, { messages += it }) }
        }
        compose.onNodeWithText("Show").performClick()
        // After Show, all 9 spots must read Free before one is given.
        waitFor { free() == 9 }
        compose.onNodeWithText("Their account id").performScrollTo().performTextInput(bo)
        compose.onNodeWithText("Give Women #1").performScrollTo().performClick()
        // Giving a spot leaves one fewer free: 9 becomes 8.
        waitFor { free() == 8 }
        // The full message is passed as the failure text, so a wrong message shows up in the
        // report.
        assertTrue(messages.last(), messages.last().startsWith("Gave Women #1 to Bo, "))
        val now = System.currentTimeMillis()
        // toLoad over every stored spot, for viewer cy, must yield only Bo's.
        val shown = runBlocking { Vip.toLoad(VipRepository().all(), now, Vip.Viewer("cy", listOf("WOMAN"), 18, 99)) }
        assertEquals(listOf(bo), shown.map { it.uid })
        // Shown to a viewer who seeks women, not to one who seeks only men.
        val woman = { _: String -> Vip.Holder("WOMAN", 36, hidden = false) }
        assertEquals(1, Vip.pick(shown, now, Vip.Viewer("cy", listOf("WOMAN"), 18, 99), mapOf(bo to "Bo"), woman).size)
        assertTrue(Vip.pick(shown, now, Vip.Viewer("dee", listOf("MAN"), 18, 99), mapOf(bo to "Bo"), woman).isEmpty())

        compose.onNodeWithText("End").performScrollTo().performClick()
        // "End it" confirms the End click.
        compose.onNodeWithText("End it").performClick()
        waitFor { free() == 9 }
        assertEquals("Ended Women #1. It's free again.", messages.last())
        // Ending removes the spot from the repository altogether.
        assertTrue(runBlocking { VipRepository().all() }.isEmpty())
    }
}
