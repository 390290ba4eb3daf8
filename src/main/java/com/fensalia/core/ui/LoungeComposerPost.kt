/*
 * Adapts the shared loungeComposerDoPost routine to a suspend block taking a CoroutineScope and
 * passes its nine captured values straight through. The scope argument is unused; the post runs in
 * whichever coroutine calls invoke.
 */
package com.fensalia.core.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager
import com.fensalia.core.data.LoungeRepository
import com.fensalia.core.media.LoungePictures
import com.fensalia.core.util.BotNote
import kotlinx.coroutines.CoroutineScope

/**
 * Does a lounge post.
 */
internal class LoungeComposerPost(
    private val model: LoungeModel,
    private val context: Context,
    private val profile: LoungeRepository.MyProfile,
    private val focus: FocusManager,
    private val text: MutableState<String>,
    private val prepared: MutableState<LoungePictures.Prepared?>,
    private val error: MutableState<String?>,
    private val posting: MutableState<Boolean>,
    private val preparedNote: MutableState<BotNote?>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Arguments are positional and must stay in the routine's order, the same order the
        // confirm and post-anyway handlers use.
        loungeComposerDoPost(
            model,
            context,
            profile,
            focus,
            text,
            prepared,
            error,
            posting,
            preparedNote,
        )
    }
}
