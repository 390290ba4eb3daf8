package com.fensalia.mingle

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.fensalia.resetBackend
import com.fensalia.chooseGoogleAccount
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    init { resetBackend() }

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    private fun waitFor(text: String) =
        compose.waitUntil(5_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun signInLeadsToTheAgeStep() {
        waitFor("Continue with Google")
        chooseGoogleAccount("al@example.test")
        compose.onNodeWithText("Continue with Google").performClick()
        waitFor("Date of birth")
    }
}
