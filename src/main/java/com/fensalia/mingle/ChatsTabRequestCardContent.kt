/*
 * Builds the inside of one hi request card: the sender's name, which opens their profile when
 * tapped, the quoted message when there is one, and a row of three buttons. Each button gets its
 * own action object built from the same scope, repository and error state, so every failure ends
 * up in one error message. Say hi back leaves the list by opening the new chat, while Not now and
 * Block bump the reload counter. The ColumnScope passed in is not used; an inner Column with 12dp
 * padding lays everything out.
 */
package com.fensalia.mingle

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope

// Card content for an incoming hi request: sender, optional message and the three action buttons.
internal class ChatsTabRequestCardContent(
    private val request: HiRequest,
    private val nav: (String) -> Unit,
    private val scope: CoroutineScope,
    private val repository: MingleRepository,
    private val reload: MutableIntState,
    private val error: MutableState<String?>,
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(columnScope: ColumnScope) {
        Column(
            Modifier
                .padding(12.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                request.fromName,
                Modifier.clickable(onClick = ChatsTabRequestOpenProfile(nav, request)),
                fontWeight = FontWeight.Bold
            )
            // A blank or whitespace-only message shows nothing; any other message is wrapped in
            // double quotes.
            if (request.message.isNotBlank()) Text("\"" + request.message + "\"")
            Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                // Say hi back gets nav but no reload: on success it opens chat/ followed by
                // whatever accept returned, instead of refreshing.
                Button(
                    onClick = ChatsTabRequestSayHiBack(
                        scope,
                        repository,
                        request,
                        nav,
                        error
                    ), content = MingleScreensSingletons.hiCardSayHiBackLabel
                )
                // The fixed 8dp gap comes only after the first button, so the two text buttons sit
                // directly next to each other.
                Spacer(Modifier.width(8.dp))
                // Not now and Block both get reload; Block takes request before repository, unlike
                // the other two actions, so keep the argument order in mind when editing.
                TextButton(
                    onClick = ChatsTabRequestDecline(
                        scope,
                        repository,
                        request,
                        reload,
                        error
                    ), content = MingleScreensSingletons.hiCardNotNowLabel
                )
                TextButton(
                    onClick = ChatsTabRequestBlock(
                        scope,
                        request,
                        repository,
                        reload,
                        error
                    ), content = MingleScreensSingletons.hiCardBlockLabel
                )
            }
        }
    }
}
