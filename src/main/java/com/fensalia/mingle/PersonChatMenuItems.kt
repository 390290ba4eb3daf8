/*
 * Builds the four entries of the chat menu, and each one first sets menuState to false. Open
 * profile and Hide delegate to small handler classes. Report only sets reportState, and Hide only
 * changes flags, so neither of them calls the repository. Close chat launches a coroutine in scope
 * to close the room, then calls onBack.
 */
package com.fensalia.mingle

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** The menu on an open chat: open the person's profile, hide them, close the chat, or report them. */
internal class PersonChatMenuItems(
    private val nav: (String) -> Unit,
    private val otherUid: String,
    private val menuState: MutableState<Boolean>,
    private val hideNoteState: MutableState<String?>,
    private val confirmHideState: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val onBack: () -> Unit,
    private val repo: MingleRepository,
    private val roomId: String,
    private val reportState: MutableState<Boolean>,
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(columnScope: ColumnScope) {
        DropdownMenuItem(
            text = { Text("Open profile") },
            onClick = remember(nav, otherUid) {
                // The handler is rebuilt when nav or otherUid changes. The Hide and Report
                // handlers use remember with no keys, so they keep the state objects captured at
                // first composition.
                PersonChatOpenProfile(nav, otherUid, menuState)
            },
        )
        DropdownMenuItem(
            text = { Text("Hide") },
            onClick = remember {
                PersonChatHide(menuState, hideNoteState, confirmHideState)
            },
        )
        // This onClick is a new lambda on every composition. It captures repo and roomId as they
        // are when the menu composes.
        DropdownMenuItem(
            text = { Text("Close chat") },
            onClick = {
                menuState.value = false
                // Leaves the screen whether or not closing the chat worked.
                scope.launch { runCatching { repo.chats.close(roomId) }; onBack() }
            },
        )
        DropdownMenuItem(
            text = { Text("Report") },
            onClick = remember {
                {
                    menuState.value = false
                    reportState.value = true
                }
            },
        )
    }
}
