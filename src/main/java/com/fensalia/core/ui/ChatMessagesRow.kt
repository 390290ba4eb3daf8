/*
 * Draws one chat message as a lazy-list item. The instance holds the whole message list and is
 * called with an index, so a LazyColumn can use it as item content. Who sent the message sets its
 * alignment and colours. A photo message goes to PhotoBubble together with the report callback,
 * and every message ends with a relative time line.
 */
package com.fensalia.core.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.background
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.fensalia.core.data.Message
import com.fensalia.core.util.TimeText

class ChatMessagesRow(
    private val items: List<Message>,
    private val me: String?,
    private val names: Map<String, String>,
    private val onReportPhoto: (Message) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val message = items[index]
        // A message counts as mine only when its sender equals me exactly; with me null, only a
        // null sender would match.
        val mine = message.from == me
        // Mine line up at the end edge and others' at the start; the column fills the width so the
        // alignment has room to act.
        Column(Modifier.fillMaxWidth().padding(vertical = 3.dp), horizontalAlignment = if (mine) Alignment.End else Alignment.Start) {
            // Group chats show who said what above each bubble we don't send.
            if (!mine && names.size > 1) Text(names[message.from] ?: "Someone", style = MaterialTheme.typography.labelSmall, color = Color.Gray)
            // The choice rests on photo alone: an empty photo string falls through to the text
            // bubble.
            if (message.photo.isNotEmpty()) {
                // A photo goes as a bubble of its own; no text rides along with it.
                PhotoBubble(message, mine, onReportPhoto)
            } else {
                // Modifier order matters here: the bubble is capped at 300 dp, clipped to rounded
                // corners before the background is drawn so the fill follows the corners, then
                // padded inside the fill.
                Text(
                    message.text,
                    color = if (mine) Color.White else Color.Black,
                    modifier = Modifier
                        .widthIn(max = 300.dp)
                        .clip(RoundedCornerShape(14.dp))
                        .background(if (mine) MaterialTheme.colorScheme.primary else Color(0xFFEEEEEE))
                        .padding(horizontal = 12.dp, vertical = 8.dp),
                )
            }
            // This line shows under photo and text messages alike, formatted by TimeText.ago from
            // createdAt.
            Text(TimeText.ago(message.createdAt), style = MaterialTheme.typography.labelSmall, color = Color.Gray)
        }
    }
}
