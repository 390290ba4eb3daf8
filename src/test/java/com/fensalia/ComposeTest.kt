package com.fensalia

import android.app.Application
import android.content.ComponentName
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ApplicationProvider
import org.junit.Before
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf

/** Compose tests on a plain ComponentActivity, which the package manager is told about first; a clean backend each. */
abstract class ComposeTest {
    @get:Rule(order = 0)
    val plainActivity = object : ExternalResource() {
        override fun before() {
            val app = ApplicationProvider.getApplicationContext<Application>()
            shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, ComponentActivity::class.java))
        }
    }

    @get:Rule(order = 1)
    val compose = createComposeRule()

    @Before
    fun cleanBackend() {
        resetBackend()
        startDevice()
    }
}

/** Waits until a node shows [text], whole or, when [substring], as a part. */
fun ComposeTestRule.waitForText(text: String, substring: Boolean = false) =
    waitUntil(10_000) { onAllNodes(hasText(text, substring)).fetchSemanticsNodes().isNotEmpty() }

/** Reports the shown post or reply as spam, blocking its writer too, and closes the dialog once it says [answer]. */
fun ComposeTestRule.reportAsSpam(answer: String) {
    onNodeWithContentDescription("More").performClick()
    onNodeWithText("Report").performClick()
    onNodeWithText("Spam or scam").performScrollTo().performClick()
    onNodeWithText("Also block them").performScrollTo().performClick()
    onNodeWithText("Send report").performClick()
    waitForText(answer)
    onNodeWithText("OK").performClick()
}
