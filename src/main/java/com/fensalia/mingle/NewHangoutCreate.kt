/*
 * Creates a hangout from form values held in Compose state. It works in three steps: resolve
 * coordinates, build a start time and check it, then call the repository and hand the new id to
 * onCreated. It is a suspend function object that takes a CoroutineScope, which the body never
 * uses. Any exception from these steps sets errorState to its message and clears savingState. On
 * success savingState is left unchanged.
 */
package com.fensalia.mingle

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.fensalia.core.location.LocationHelper
import kotlinx.coroutines.CoroutineScope

internal class NewHangoutCreate(
    private val location: LocationHelper, private val onCreated: (String) -> Unit,
    private val repo: MingleRepository, private val placeState: MutableState<String>,
    private val dayOffsetState: MutableIntState, private val hourState: MutableIntState,
    private val titleState: MutableState<String>, private val descriptionState: MutableState<String>,
    private val interestsState: MutableState<List<String>>, private val maxPeopleState: MutableIntState,
    private val errorState: MutableState<String?>, private val savingState: MutableState<Boolean>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
        // The typed place is looked up first, and the device's current location is the fallback.
        // If both return null, error() throws, and the catch block shows this text to the user.
        val latLng = location.lookUp(placeState.value) ?: location.current()
            ?: error("Couldn't find that place. Add the city, or turn location on.")
        // Reject a start time that is not in the future.
        val startsAt = java.util.Calendar.getInstance().apply {
            // The day offset is added to now, then the time is set to the chosen hour at minute
            // and second zero. At 14:30, offset 0 and hour 9 gives 09:00 today, which is rejected
            // below. Offset 1 gives 09:00 tomorrow. Adding to DAY_OF_YEAR rolls over into the next
            // month or year.
            add(java.util.Calendar.DAY_OF_YEAR, dayOffsetState.intValue)
            set(java.util.Calendar.HOUR_OF_DAY, hourState.intValue)
            set(java.util.Calendar.MINUTE, 0)
            set(java.util.Calendar.SECOND, 0)
        }.time
        // The comparison is <=, so a start time equal to the current millisecond also fails.
        if (startsAt.time <= System.currentTimeMillis()) error("That time has already passed today. Pick a later time or another day.")
        // The raw place text is stored even when the coordinates came from current location rather
        // than from that text.
        val id = repo.createHangout(titleState.value, descriptionState.value, interestsState.value,
            placeState.value, latLng.lat, latLng.lng, startsAt, maxPeopleState.intValue)
        // This runs only after createHangout returns. An exception thrown by onCreated is also
        // caught and shown in errorState.
        onCreated(id)
        } catch (e: Exception) { errorState.value = e.message; savingState.value = false }
    }
}
