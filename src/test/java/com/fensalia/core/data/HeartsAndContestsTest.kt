/*
 * Robolectric tests of HeartsRepository welcome hearts and ContestRepository votes against a reset
 * store. The hearts test ties the claim to the Google id rather than the uid: a second uid with
 * the same id gets NOT_DUE and an empty wallet, and a null id gives NO_GOOGLE. The vote test
 * checks that a repeated vote counts once and that voting for another entry moves the vote there.
 */
package com.fensalia.core.data

import com.fensalia.core.util.Contests
import com.fensalia.core.util.WelcomeHearts
import com.fensalia.resetBackend
import com.fensalia.signIn
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The welcome hearts and contest votes, library parts Friends doesn't call. */
@RunWith(RobolectricTestRunner::class)
class HeartsAndContestsTest {
    @Before
    fun reset() = resetBackend()

    @Test
    fun theWelcomeHeartsComeOncePerGoogleAccount() = runBlocking {
        val hearts = HeartsRepository()
        val first = signIn("al")
        assertEquals(WelcomeHearts.Outcome.GIVEN, hearts.claimWelcome(first, "google-al"))
        assertEquals(WelcomeHearts.Outcome.NOT_DUE, hearts.claimWelcome(first, "google-al"))
        // 50 is what the single GIVEN claim put in the wallet.
        assertEquals(50, hearts.walletOnce(first).hearts)
        // A new account for the same Google account (say, after a deletion) gets none.
        val again = signIn("al2")
        assertEquals(WelcomeHearts.Outcome.NOT_DUE, hearts.claimWelcome(again, "google-al"))
        assertEquals(0, hearts.walletOnce(again).hearts)
        assertEquals(WelcomeHearts.Outcome.NO_GOOGLE, hearts.claimWelcome(again, null))
    }

    @Test
    fun aVoteCountsOnceAndMovesWithAChange() = runBlocking {
        val contests = ContestRepository()
        // The round id comes from the current time and the country code "US", and both entries and
        // votes use it.
        val round = Contests.roundIdAt(System.currentTimeMillis(), "US")
        val bo = signIn("bo")
        val boEntry = contests.enter(round, "prettiest", bo, "Bo Smith", "1", mainPhoto = "photo")
        val cy = signIn("cy")
        val cyEntry = contests.enter(round, "prettiest", cy, "Cy", "1", mainPhoto = "photo")
        val al = signIn("al")
        // al is signed in last, so both votes are al's; the second is a repeat.
        contests.vote(boEntry, al)
        contests.vote(boEntry, al)
        assertEquals(mapOf(bo to 1), votesFor(round))
        // voteButton turns al's stored vote for boEntry into this label.
        assertEquals("You voted for Bo", Contests.voteButton("Bo", contests.myVote(round, "prettiest", al), boEntry))
        contests.vote(cyEntry, al)
        // After the change bo has no votes left and is absent from the count map.
        assertEquals(mapOf(cy to 1), votesFor(round))
    }

    /** The votes cast in [round], counted per entrant. */
    private suspend fun votesFor(round: String): Map<String, Int> =
        FirebaseFirestore.getInstance().collection("c_votes").whereEqualTo("round", round).get().await()
            .documents.groupingBy { it.getString("entry")!! }.eachCount()
}
