/*
 * Robolectric tests of the age gate and the consent screen. enterBirth types this month and a year
 * that lies yearsAgo back, then presses Continue. A 17-year-old is refused and no account is
 * saved. For a 30-year-old, the account gets a birth year, and agreeing stores consent version 2
 * with its time.
 */
package com.fensalia.core.ui

import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.fensalia.ComposeTest
import com.fensalia.core.data.AccountRepository
import com.fensalia.signIn
import java.util.Calendar
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SignUpScreensTest : ComposeTest() {
    /**
     * Read once, so both fields in a test use the same moment.
     */
    private val now = Calendar.getInstance()

    private fun enterBirth(yearsAgo: Int) {
        // Calendar.MONTH counts from 0, so June (5) is typed as 6; using this month means yearsAgo
        // is the exact age.
        compose.onNodeWithText("Month").performTextInput("${now.get(Calendar.MONTH) + 1}")
        compose.onNodeWithText("Year").performTextInput("${now.get(Calendar.YEAR) - yearsAgo}")
        compose.onNodeWithText("Continue").performClick()
    }

    @Test
    fun anUnderageBirthDateIsRefusedAndNothingIsSaved() {
        val uid = signIn("al")
        var done = false
        compose.setContent { AgeGateScreen("Friends") { done = true } }
        enterBirth(17)
        compose.onNodeWithText("Sorry, Friends is only for adults 18 and older.").assertIsDisplayed()
        assertFalse(done)
        // Nothing is saved: the account lookup returns null.
        assertNull(runBlocking { AccountRepository().get(uid) })
    }

    @Test
    fun anAdultGetsAnAccountAndTheConsentStoresItsVersion() {
        val uid = signIn("al")
        val step = mutableIntStateOf(0)
        compose.setContent {
            // step moves from the age gate (0) to consent (1) to done (2).
            if (step.intValue == 0) AgeGateScreen("Friends") { step.intValue = 1 }
            else ConsentScreen(listOf("Be kind."), "mingleConsent", 2) { step.intValue = 2 }
        }
        enterBirth(30)
        compose.waitUntil { step.intValue == 1 }
        assertEquals(now.get(Calendar.YEAR) - 30, runBlocking { AccountRepository().get(uid) }!!.birthYear)
        compose.onNodeWithText("I'm 18 or older, and I understand and agree").performClick()
        compose.onNodeWithText("Continue").performClick()
        compose.waitUntil { step.intValue == 2 }
        val account = runBlocking { AccountRepository().get(uid) }!!
        assertEquals(2, account.mingleConsent)
        assertTrue(account.mingleConsentAt != null)
    }
}
