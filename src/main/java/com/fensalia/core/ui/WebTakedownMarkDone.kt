package com.fensalia.core.ui

import android.content.Context
import androidx.compose.runtime.MutableIntState
import com.fensalia.core.media.MediaClient
import com.fensalia.core.media.MediaErrors
import com.fensalia.core.media.WebTakedown
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Marks a web takedown as resolved through [MediaClient], then bumps the
 *  reload counter so the list refreshes. */
internal class WebTakedownMarkDone(val scope: CoroutineScope, val context: Context, val takedown: WebTakedown, val onMessage: (String) -> Unit, val reload: MutableIntState) :
    () -> Unit {
    override fun invoke() {
        scope.launch {
            try {
                MediaClient(context).resolveTakedown(takedown.id)
                onMessage("Takedown request marked done.")
                reload.intValue++  // refresh the list
            } catch (e: Exception) {
                onMessage("Couldn't mark it done. ${MediaErrors.forException(e)}")
            }
        }
    }
}
