/*
 * Handles the confirm tap on the first-post prompt. It closes the prompt and stores
 * "loungeFirstPostSeen", the same key LoungeComposerPostAnyway reads as firstPostSeen for
 * Lounge.postStep. It then starts the shared post routine in the given scope.
 */
package com.fensalia.core.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager
import com.fensalia.core.data.LoungeRepository
import com.fensalia.core.media.LoungePictures
import com.fensalia.core.util.BotNote
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Posts after the first post confirmation and remembers that it was seen.
 */
internal class LoungeComposerFirstPostConfirm(
    private val model: LoungeModel,
    private val scope: CoroutineScope,
    private val confirmFirst: MutableState<Boolean>,
    private val context: Context,
    private val profile: LoungeRepository.MyProfile,
    private val focus: FocusManager,
    private val text: MutableState<String>,
    private val prepared: MutableState<LoungePictures.Prepared?>,
    private val error: MutableState<String?>,
    private val posting: MutableState<Boolean>,
    private val preparedNote: MutableState<BotNote?>,
) : () -> Unit {
    override fun invoke() {
        confirmFirst.value = false
        // The flag is written before the post starts, so it stays set even if the post then fails.
        model.prefs.edit().putBoolean("loungeFirstPostSeen", true).apply()
        scope.launch {
            loungeComposerDoPost(model, context, profile, focus, text, prepared, error, posting, preparedNote)
        }
    }
}
