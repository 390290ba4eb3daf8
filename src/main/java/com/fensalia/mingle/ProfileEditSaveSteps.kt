/*
 * Implements ProfileSave.Steps for this app. It writes the profile with its coordinates, files a
 * new main photo for review and mirrors each outcome into the Compose states shared with
 * ProfileEditSave. profileSaved marks the profile as existing, keeps the local gender and records
 * the saved name and zone, which later saves compare against. Extra pictures are not supported:
 * withdraw does nothing and fileKey always throws. mainFiled either makes the photo live on the
 * profile or records a pending review item in the owner media state.
 */
package com.fensalia.mingle

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.fensalia.core.auth.GoogleSignIn
import com.fensalia.core.data.CloakNameCalls
import com.fensalia.core.location.LatLng
import com.fensalia.core.media.Filed
import com.fensalia.core.media.MediaClient
import com.fensalia.core.media.OwnerMedia
import com.fensalia.core.media.PictureBot
import com.fensalia.core.media.ProfileSave
import com.fensalia.core.media.ReviewAnnounce
import com.fensalia.core.media.ReviewItem
import com.fensalia.core.media.ReviewRepository
import com.fensalia.core.ui.GenderStore
import com.fensalia.core.util.BotNote
import com.fensalia.core.util.GenderWords
import kotlinx.coroutines.launch

// Mingle's steps for the shared profile save.
class ProfileEditSaveSteps internal constructor(
    private val repo: MingleRepository,
    private val toSave: MingleProfile,
    private val here: LatLng,
    private val context: Context,
    private val uid: String,
    private val gender: GenderWords.Saved,
    private val checkedFirst: Boolean,
    private val latE2: Int,
    private val lngE2: Int,
    private val savedName: String,
    private val existsState: MutableState<Boolean>,
    private val storedSpotState: MutableState<Pair<Int, Int>?>,
    private val nameCalls: CloakNameCalls,
    private val storedNameState: MutableState<String?>,
    private val review: ReviewRepository,
    private val bot: PictureBot?,
    private val pickedState: MutableState<String?>,
    private val pickedNoteState: MutableState<BotNote?>,
    private val profileState: MutableState<MingleProfile?>,
    private val ownerState: MutableState<OwnerMedia>,
    private val announcer: ReviewAnnounce,
) : ProfileSave.Steps {
    /**
     * removeFromProfile is not used; only the profile and the current latitude and longitude are
     * written.
     */
    override suspend fun saveProfile(removeFromProfile: Collection<String>) {
        repo.save(toSave, here.lat, here.lng)
    }

    // No extra pictures in Mingle.
    override suspend fun withdraw(keys: Collection<String>) = Unit

    /**
     * The spot comparison must run before storedSpotState is overwritten at the end of this
     * method. For example, a stored pair (10, 20) against a new (10, 21) differs, so when no name
     * check ran before the save a background check is launched.
     */
    override fun profileSaved() {
        existsState.value = true
        GenderStore.keep(context, uid, "mingle", gender.local)
        // Run the name check in the background when the stored spot changed.
        if (!checkedFirst && storedSpotState.value != latE2 to lngE2) {
            // Runs on MediaClient.background inside runCatching, so a failed background check does
            // not reach the save flow.
            MediaClient.background.launch {
                runCatching {
                    nameCalls.backgroundNameCheck("m", savedName, latE2, lngE2, true)
                }
            }
        }
        // These two values become the baseline for the next save's name check and spot comparison.
        storedNameState.value = savedName
        storedSpotState.value = latE2 to lngE2
    }

    /**
     * Passes the picture bot's config when a bot is present, or null otherwise.
     */
    override suspend fun fileMain(photo: String, replacing: Collection<String>, note: BotNote?): Filed =
        review.fileMain(photo, replacing, note, bot?.config)

    /**
     * The pick and its note are cleared in both branches once the photo is filed.
     */
    override fun mainFiled(itemId: String, photo: String, shown: Boolean) {
        pickedState.value = null
        pickedNoteState.value = null
        // Shown: the photo is live and nothing is pending. Otherwise the new
        // item waits for review.
        ownerState.value =
            if (shown) {
                // The profile photo changes only when the item is shown; a null profileState stays
                // null.
                profileState.value = profileState.value?.copy(photo = photo)
                Toast.makeText(context.applicationContext, "Your new photo is up.", Toast.LENGTH_LONG).show()
                ownerState.value.copy(waitingMain = null, waitingMainIds = emptyList())
            } else {
                // These ids are what ProfileEditSave passes to MingleSave.run as waitingMainIds on
                // the next save.
                ownerState.value.copy(
                    waitingMain = ReviewItem(itemId, GoogleSignIn.uid(), "m", "mingle", "main", "", photo, "pending", ""),
                    waitingMainIds = listOf(itemId),
                )
            }
    }

    /**
     * Always throws IllegalStateException.
     */
    override suspend fun fileKey(key: String, note: BotNote?): Filed = error("Friends has no extra pictures")

    /**
     * Hands the filed item id to the ReviewAnnounce created in ProfileEditSave.
     */
    override fun announce(itemId: String) {
        announcer.filed(itemId)
    }
}
