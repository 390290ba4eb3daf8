/*
 * Walks a brand-new account through the app's start: Google sign-in, date of birth, the consent
 * screen, and on to profile setup. At the end it checks the consent version stored for the
 * account.
 */
package com.fensalia.mingle

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.fensalia.chooseGoogleAccount
import com.fensalia.core.data.AccountRepository
import com.fensalia.resetBackend
import com.fensalia.startDevice
import com.fensalia.waitForText
import com.google.firebase.auth.FirebaseAuth
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    /**
     * Runs before the rule launches MainActivity, so the app starts against an empty backend.
     */
    init {
        resetBackend()
        startDevice()
    }

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun aNewAccountGoesFromSignInThroughAgeAndConsentToItsProfile() {
        compose.waitForText("Continue with Google")
        // Chosen before the tap, so the sign-in picks up Al's account.
        chooseGoogleAccount("al@example.test")
        compose.onNodeWithText("Continue with Google").performClick()
        compose.waitForText("Date of birth")
        // Month 6 and year 1990, an adult's birth date, let the flow go on to the consent screen.
        compose.onNodeWithText("Month").performTextInput("6")
        compose.onNodeWithText("Year").performTextInput("1990")
        compose.onNodeWithText("Continue").performClick()
        compose.waitForText("Before you continue")
        compose.onNodeWithText("I'm 18 or older, and I agree to the rules above and the Terms of Use").performClick()
        compose.onNodeWithText("Continue").performClick()
        compose.waitForText("Make your profile")
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        // The account record must hold CONSENT_VERSION under `mingleConsent` once the consent box
        // is ticked.
        assertEquals(CONSENT_VERSION, runBlocking { AccountRepository().get(uid) }!!.mingleConsent)
        // The name starts from the Google account's.
        compose.onNodeWithText("Al").assertExists()
    }
}
