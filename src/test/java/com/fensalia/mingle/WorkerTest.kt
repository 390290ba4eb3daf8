/*
 * Runs `MingleWorker` through WorkManager as Al, before and after Bo says hi, and checks the
 * notification it posts and where tapping it leads. `check` enqueues one run and pumps the main
 * looper until that run finishes. The activity is started from the notification's intent rather
 * than by the rule.
 */
package com.fensalia.mingle

import android.app.Application
import android.app.NotificationManager
import android.os.Looper
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import com.fensalia.core.data.AccountRepository
import com.fensalia.core.util.Welcome
import com.fensalia.profileAt
import com.fensalia.resetBackend
import com.fensalia.signIn
import com.fensalia.startDevice
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The background checks of a signed-in Al with a profile, near Bo, run through WorkManager. */
@RunWith(RobolectricTestRunner::class)
class WorkerTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    init {
        resetBackend()
        startDevice()
    }

    /**
     * An empty rule launches no activity, so one can be launched later from the notification's
     * intent.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    /** One run of the checks, handed to WorkManager and waited for. */
    private fun check() {
        val work = OneTimeWorkRequestBuilder<MingleWorker>().build()
        val manager = WorkManager.getInstance(app)
        manager.enqueue(work)
        while (manager.getWorkInfoById(work.id).get()?.state?.isFinished != true) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    @Test
    fun aNewHiIsNotifiedAndTheTapOpensThePerson() {
        val bo = profileAt("bo", "Bo", 40.41, -122.10)
        val al = profileAt("al", "Al", 40.40, -122.10)
        runBlocking { AccountRepository().acceptConsent(al, "mingleConsent", CONSENT_VERSION) }
        app.getSharedPreferences(Welcome.PREFS, 0).edit().putBoolean(Welcome.seenKey(al), true).commit()
        // A run before any hi exists. Because `single()` below counts every notification, this run
        // must post none.
        check()
        signIn("bo")
        // Bo's hi to Al, written while signed in as Bo.
        runBlocking { MingleRepository(app).sayHi(al, "Fancy a walk?") }
        signIn("al")
        check()
        // Exactly one notification across both runs.
        val shown = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        val tap = shadowOf(shown.contentIntent).savedIntent
        // The tap's intent carries the person route for Bo.
        assertEquals("person/$bo", tap.getStringExtra("route"))
        ActivityScenario.launch<MainActivity>(tap).use {
            // Waits up to 10 seconds for Bo's person screen to offer "Say hi back".
            compose.waitUntil(10_000) { compose.onAllNodes(hasText("Say hi back")).fetchSemanticsNodes().isNotEmpty() }
            compose.onNode(hasText("Bo, ", substring = true)).assertExists()
        }
    }
}
