/*
 * Brings up MainActivity for an account that already has a birth date and consent but no profile,
 * so the app opens on profile setup. It then checks what Save does with and without a location
 * fix. The photo is supplied by answering the activity result through the shadow activity. The
 * outcome is read back from the profile document and the "media_review" collection.
 */
package com.fensalia.mingle

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ApplicationProvider
import com.fensalia.core.data.AccountRepository
import com.fensalia.resetBackend
import com.fensalia.signIn
import com.fensalia.startDevice
import com.fensalia.waitForText
import com.google.firebase.firestore.FirebaseFirestore
import java.io.File
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * Native graphics, so the `Bitmap` drawing and JPEG encoding in `pickPhoto` produce real image
 * bytes.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ProfileSetupTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val db = FirebaseFirestore.getInstance()
    private val uid: String

    /**
     * Runs before the rule launches MainActivity. Location permission is granted here but no fix
     * is given, so each test decides whether a fix exists.
     */
    init {
        resetBackend()
        uid = signIn("al")
        runBlocking {
            // Birth year 1990 and month 6, the same values the sign-up test types.
            AccountRepository().create(uid, 1990, 6)
            AccountRepository().acceptConsent(uid, "mingleConsent", CONSENT_VERSION)
        }
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        startDevice()
    }

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    private fun pickPhoto() {
        val file = File(app.cacheDir, "me.jpg")
        // A plain 400 × 400 picture in one colour, written as a JPEG at quality 90.
        val picture = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.rgb(200, 120, 90)) }
        file.outputStream().use { picture.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        compose.onNodeWithText("Tap to add a clear photo of you").performClick()
        // The tap must have started an activity for result. Its intent is answered with the file's
        // URI, as if the user had chosen that file.
        val picker = shadowOf(compose.activity).nextStartedActivityForResult
        shadowOf(compose.activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }

    @Test
    fun aFilledProfileIsSavedWithItsCellAndItsPhotoFiledThenHomeOpens() {
        compose.waitForText("Make your profile")
        // The fix arrives after the setup screen is up and before Save.
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(
            Location(LocationManager.GPS_PROVIDER).apply { latitude = 40.40; longitude = -122.10; time = System.currentTimeMillis() })
        pickPhoto()
        compose.onNodeWithText("Hiking").performScrollTo().performClick()
        compose.onNodeWithText("Save").performScrollTo().performClick()
        compose.waitForText("People near you")
        val saved = runBlocking { db.document("m_profiles/$uid").get().await() }
        assertEquals("Al", saved.getString("name"))
        // The cell expected for the 40.40, -122.10 fix.
        assertEquals("161_-489", saved.getString("cell"))
        val filed = runBlocking { db.collection("media_review").whereEqualTo("uid", uid).get().await().documents }
        // Exactly one review entry, of kind "main", for the photo.
        assertEquals(listOf("main"), filed.map { it.getString("kind") })
    }

    @Test
    fun withoutALocationFixSavingSaysSoAndWritesNothing() {
        compose.waitForText("Make your profile")
        compose.onNodeWithText("Save").performScrollTo().performClick()
        compose.waitForText("Couldn't get your location. Turn location on and allow it for this app.")
        // Without a fix, no profile document is written.
        assertFalse(runBlocking { db.document("m_profiles/$uid").get().await().exists() })
    }
}
