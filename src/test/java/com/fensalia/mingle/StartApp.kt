package com.fensalia.mingle

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.fensalia.chooseGoogleAccount
import com.fensalia.startDevice
import com.google.firebase.firestore.FirebaseFirestore
import java.io.File
import mediaserver.MediaServer
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * The host's part of starting Friends here (README): the media server stand-in with the backend's
 * privacy and Lounge switches on, the Google account and location this device has (`friends.google.account`, `friends.location=lat,lng`), then
 * MingleApp and MainActivity. It carries out `friends.steps` (`tap:Text`, `type:Label=text`, each on the topmost
 * match, `pick:FILE`, `wait:Text`, `account:email`, `admin:true|false`, `back`, separated by `;`) and prints what the
 * screen shows after each, and saves the last screen to target/screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @get:Rule(order = 0)
    val device = object : ExternalResource() {
        override fun before() {
            MediaServer.start()
            startDevice()
            // The backend's switches for this run: the privacy server answers cloaking by email and by name.
            FirebaseFirestore.getInstance().document("app_config/privacy")
                .set(mapOf("emailHideOn" to true, "nameCloakOn" to true))
            // The Lounge's: open for posts and pictures, with Discussions.
            FirebaseFirestore.getInstance().document("app_config/lounge")
                .set(mapOf("mingleOn" to true, "minglePicsOn" to true, "mingleDiscOn" to true))
            chooseGoogleAccount(System.getProperty("friends.google.account", ""), System.getProperty("friends.google.admin") == "true")
            val app = ApplicationProvider.getApplicationContext<Application>()
            System.getProperty("friends.location")?.split(',')?.map { it.trim().toDouble() }?.let { (lat, lng) ->
                shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
                val fix = Location(LocationManager.GPS_PROVIDER).apply {
                    latitude = lat; longitude = lng; time = System.currentTimeMillis()
                }
                shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(fix)
            }
        }
    }

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        settle()
        show("start")
        for (step in System.getProperty("friends.steps", "").split(';').map { it.trim() }.filter { it.isNotEmpty() }) {
            val (verb, arg) = step.substringBefore(':') to step.substringAfter(':', "")
            // The topmost match: dialogs come after the window.
            when (verb) {
                "tap" -> compose.onAllNodes(hasText(arg) or hasContentDescription(arg)).onLast()
                    .also { runCatching { it.performScrollTo() } }.performClick()
                "type" -> compose.onAllNodes(hasText(arg.substringBefore('='))).onLast().performTextInput(arg.substringAfter('='))
                // Answers the picker the app just opened with that file.
                "pick" -> shadowOf(compose.activity).run {
                    receiveResult(nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(File(arg))))
                }
                "wait" -> compose.waitUntil(20_000) { compose.onAllNodes(hasText(arg, substring = true)).fetchSemanticsNodes().isNotEmpty() }
                "account" -> System.setProperty("friends.google.account", arg)
                "admin" -> System.setProperty("friends.google.admin", arg)
                "back" -> compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
                else -> error("Unknown step: $step")
            }
            settle()
            show(step)
        }
        runCatching {
            val png = File("target/screen.png")
            compose.runOnUiThread {
                val view = compose.activity.window.decorView
                val picture = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                view.draw(Canvas(picture))
                png.outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
            }
            println("Screen saved to ${png.absolutePath}")
        }.onFailure { println("No picture of the screen: $it") }
    }

    private fun settle() {
        repeat(5) { compose.waitForIdle(); Thread.sleep(100) }
    }

    private fun show(after: String) {
        println("=== Screen after $after ===")
        // The window, then any dialog over it.
        compose.onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes().forEach { print(it, "") }
    }

    private fun print(node: SemanticsNode, indent: String) {
        val c = node.config
        val texts = listOfNotNull(
            c.getOrNull(SemanticsProperties.EditableText)?.let { "[${it.text}]" },
            c.getOrNull(SemanticsProperties.Text)?.joinToString(" ") { it.text },
            c.getOrNull(SemanticsProperties.ContentDescription)?.joinToString(" ")?.let { "($it)" },
        )
        if (texts.isNotEmpty()) println(indent + texts.joinToString(" "))
        node.children.forEach { print(it, if (texts.isNotEmpty()) "$indent  " else indent) }
    }
}
