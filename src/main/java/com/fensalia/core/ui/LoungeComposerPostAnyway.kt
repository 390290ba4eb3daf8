/*
 * Handles the post-anyway choice on the politics prompt by asking Lounge.postStep what comes next,
 * with warned set to true. Its inputs are the stored rules version, the stored first-post flag and
 * the current text.
 */
package com.fensalia.core.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager
import com.fensalia.core.data.LoungeRepository
import com.fensalia.core.media.LoungePictures
import com.fensalia.core.util.BotNote
import com.fensalia.core.util.Lounge
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Closes the politics confirmation, then shows the lounge rules or the first post
 * confirmation when still needed; otherwise posts right away.
 */
internal class LoungeComposerPostAnyway(
    private val model: LoungeModel,
    private val scope: CoroutineScope,
    private val confirmPolitics: MutableState<Boolean>,
    private val text: MutableState<String>,
    private val confirmFirst: MutableState<Boolean>,
    private val context: Context,
    private val profile: LoungeRepository.MyProfile,
    private val focus: FocusManager,
    private val prepared: MutableState<LoungePictures.Prepared?>,
    private val error: MutableState<String?>,
    private val posting: MutableState<Boolean>,
    private val preparedNote: MutableState<BotNote?>,
) : () -> Unit {
    override fun invoke() {
        confirmPolitics.value = false
        // When nothing is stored, the rules version reads as 0 and the first-post flag as false.
        val step = Lounge.postStep(
            rulesVersionSeen = model.prefs.getInt("loungeRulesVersion", 0),
            text = text.value,
            firstPostSeen = model.prefs.getBoolean("loungeFirstPostSeen", false),
            warned = true,
        )
        // Only RULES and FIRST_POST hold the post back; every other PostStep value falls to the
        // else branch and posts.
        when (step) {
            Lounge.PostStep.RULES -> model.showRules = true
            Lounge.PostStep.FIRST_POST -> confirmFirst.value = true
            else -> scope.launch {
                loungeComposerDoPost(model, context, profile, focus, text, prepared, error, posting, preparedNote)
            }
        }
    }
}
