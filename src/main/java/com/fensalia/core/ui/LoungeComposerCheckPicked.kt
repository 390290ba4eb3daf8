/*
 * Prepares a just-picked picture with the model's bot, then hands its check to BotFlow, which may
 * ask the gate for a PICTURE answer. The result ends up in shared Compose states: either a kept
 * picture with its note, or a cleared picture and a raised pick-again counter, plus an error
 * message and a busy flag.
 */
package com.fensalia.core.ui

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.fensalia.core.media.BotFlow
import com.fensalia.core.media.BotGate
import com.fensalia.core.media.LoungePictures
import com.fensalia.core.media.MediaException
import com.fensalia.core.util.BotNote
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope

/**
 * Run the picture bot's checks on a freshly picked picture.
 *
 * Failures land in the error state instead of being thrown. Cancellation must
 * not be swallowed, so it rethrows.
 */
internal class LoungeComposerCheckPicked(
    private val context: Context,
    private val uri: Uri,
    private val model: LoungeModel,
    private val errorState: MutableState<String?>,
    private val preparingState: MutableState<Boolean>,
    private val gate: BotGate,
    private val preparedState: MutableState<LoungePictures.Prepared?>,
    private val preparedNoteState: MutableState<BotNote?>,
    private val pickAgainState: MutableIntState,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Cleared before the attempt so an earlier message does not linger beside the new result.
        errorState.value = null
        preparingState.value = true
        try {
            val prepared = LoungePictures.prepare(context, uri, model.bot)
            when (val next = BotFlow.next(prepared.check, LoungeComposerAskBotGate(gate))) {
                is BotFlow.Next.Send -> {
                    // Picture and note are set together here and cleared together below, so after
                    // this call they match.
                    preparedState.value = prepared
                    preparedNoteState.value = next.note
                }
                // Drop the picture and bump the pick-again counter.
                BotFlow.Next.PickAgain -> {
                    preparedState.value = null
                    preparedNoteState.value = null
                    pickAgainState.intValue = pickAgainState.intValue + 1
                }
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: MediaException) {
            // A MediaException's own message is shown; any other exception gets the generic text
            // below.
            errorState.value = e.message
        } catch (e: Exception) {
            errorState.value = "Couldn't read that picture. Try a different one."
        } finally {
            // Resets the busy flag after success, failure or cancellation.
            preparingState.value = false
        }
    }
}
