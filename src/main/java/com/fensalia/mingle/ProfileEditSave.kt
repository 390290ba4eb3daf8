/*
 * Runs the profile save for the edit screen. It gets the current location, runs a hide-email
 * check-in before a first profile, and runs a cloak-name check when one is needed. It then hands
 * the picked photo, its bot note and the new profile to MingleSave.run, with a
 * ProfileEditSaveSteps built from the same Compose states. The steps object updates those states
 * as the save goes. Any failure other than cancellation ends up in errorState as its message and
 * clears savingState, and success calls onDone.
 */
package com.fensalia.mingle

import android.content.Context
import androidx.compose.runtime.MutableState
import com.fensalia.core.auth.GoogleSignIn
import com.fensalia.core.data.CloakNameCalls
import com.fensalia.core.data.CloakNames
import com.fensalia.core.data.HideEmailCalls
import com.fensalia.core.location.LocationHelper
import com.fensalia.core.media.MediaClient
import com.fensalia.core.media.OwnerMedia
import com.fensalia.core.media.PictureBot
import com.fensalia.core.media.ReviewAnnounce
import com.fensalia.core.media.ReviewRepository
import com.fensalia.core.util.BotNote
import com.fensalia.core.util.GenderWords
import com.fensalia.core.util.Geo
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

internal class ProfileEditSave(
    private val context: Context, private val profile: MingleProfile, private val onDone: () -> Unit,
    private val existsState: MutableState<Boolean>, private val genderCodeState: MutableState<String?>,
    private val genderShowState: MutableState<Boolean>, private val storedNameState: MutableState<String?>,
    private val pickedState: MutableState<String?>, private val pickedNoteState: MutableState<BotNote?>,
    private val ownerState: MutableState<OwnerMedia>, private val repo: MingleRepository,
    private val storedSpotState: MutableState<Pair<Int, Int>?>, private val review: ReviewRepository,
    private val bot: PictureBot?, private val profileState: MutableState<MingleProfile?>,
    private val errorState: MutableState<String?>, private val savingState: MutableState<Boolean>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Created before the try. The same "m" code goes to the name check below and to the
        // pending ReviewItem built in the save steps.
        val announce = ReviewAnnounce(context, "m")
        try {
        // A null location stops the save through error(), whose exception the catch at the end
        // turns into the shown message.
        val latLng = LocationHelper(context).current()
            ?: error("Couldn't get your location. Turn location on and allow it for this app.")
        // This applies only when no profile exists yet: the hide-email check-in must report that
        // it ran before the first profile is written, and a false result aborts the save.
        if (!existsState.value) {
            val hideEmail = HideEmailCalls.of(context)
            val ran = hideEmail.checkInBeforeFirstProfile(
                MediaClient.background,
                ProfileEditHideEmailOn(),
            )
            if (!ran) error("Couldn't save. Check your connection and try again.")
        }
        // split.shown goes onto the saved profile, and split.local is what the steps keep in
        // GenderStore after the save.
        val split = GenderWords.split(genderCodeState.value, genderShowState.value)
        val updated = profile.copy(genderShown = split.shown)
        val name = CloakNames.savedName(updated.name)
        // This zone pair is what the name check receives and what profileSaved compares with the
        // stored spot.
        val latE2 = Geo.toZoneE2(latLng.lat); val lngE2 = Geo.toZoneE2(latLng.lng)
        val nameCalls = CloakNameCalls.of(context)
        // CloakNames decides from first-profile status, the stored name and the new name. When
        // this is false, profileSaved may start a background check instead if the spot moved.
        val nameCheck = CloakNames.needsNameCheck(!existsState.value, storedNameState.value, updated.name)
        if (nameCheck) {
            val ran = nameCalls.nameCheckBeforeSave(
                MediaClient.background,
                ProfileEditCloakNameOn(),
                "m", name, latE2, lngE2,
            )
            if (!ran) error("Couldn't save. Check your connection and try again.")
        }
        val uid = GoogleSignIn.uid()
        // Passes the ids of any main photo still waiting for review, which mainFiled set on an
        // earlier save.
        MingleSave.run(
            MediaClient.background, Dispatchers.Main.immediate, pickedState.value, pickedNoteState.value,
            ownerState.value.waitingMainIds,
            ProfileEditSaveSteps(
                repo, updated, latLng, context, uid, split, nameCheck, latE2, lngE2, name,
                existsState, storedSpotState, nameCalls, storedNameState, review, bot,
                pickedState, pickedNoteState, profileState, ownerState, announce,
            ),
        )
        // Reached only when nothing above threw.
        onDone()
        } catch (e: CancellationException) {
            // Cancellation is rethrown so the coroutine stops instead of showing an error.
            throw e
        } catch (e: Exception) {
            // savingState is cleared only here, on failure. On success, onDone takes over.
            errorState.value = e.message; savingState.value = false
        }
    }
}
