package com.fensalia.mingle

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.fensalia.core.data.AccountRepository
import com.google.firebase.auth.FirebaseAuth
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import com.fensalia.resetBackend
import com.fensalia.startDevice
import com.fensalia.chooseGoogleAccount
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    init {
        resetBackend()
        startDevice()
    }

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    private fun waitFor(text: String) =
        compose.waitUntil(5_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun aNewAccountGoesFromSignInThroughAgeAndConsentToItsProfile() {
        waitFor("Continue with Google")
        chooseGoogleAccount("al@example.test")
        compose.onNodeWithText("Continue with Google").performClick()
        waitFor("Date of birth")
        compose.onNodeWithText("Month").performTextInput("6")
        compose.onNodeWithText("Year").performTextInput("1990")
        compose.onNodeWithText("Continue").performClick()
        waitFor("Before you continue")
        compose.onNodeWithText("I'm 18 or older, and I agree to the rules above and the Terms of Use").performClick()
        compose.onNodeWithText("Continue").performClick()
        waitFor("Make your profile")
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        assertEquals(CONSENT_VERSION, runBlocking { AccountRepository().get(uid) }!!.mingleConsent)
        // The name starts from the Google account's.
        compose.onNodeWithText("Al").assertExists()
    }
}
