package com.fensalia.mingle

import com.fensalia.core.media.ProfileSave
import com.fensalia.core.util.BotNote
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope

/** A profile save, run in [scope] so that it outlives the screen: the profile written, then [photo] filed for review. */
internal object MingleSave {
    suspend fun run(
        scope: CoroutineScope,
        context: CoroutineContext,
        photo: String?,
        note: BotNote?,
        replacing: Collection<String>,
        steps: ProfileSave.Steps,
    ) = ProfileSave.detached(scope, context) {
        // Friends keeps no other pictures, so nothing else is filed or withdrawn.
        ProfileSave.run(ProfileSave.NOTHING, photo, note, replacing, steps)
    }
}
