/*
 * Draws the People list row at a given index. The row shows an avatar, "name, age", an optional
 * gender line, an approximate distance, and the person's shared items after a star. Tapping the
 * row navigates to "person/<uid>". The row also records the person in SeenPeopleStore under myUid,
 * tagged "mingle" and "people". The index is read straight from items, so items must be the same
 * list the lazy list was sized from, or the lookup throws.
 */
package com.fensalia.mingle

import android.content.Context

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.fensalia.core.data.SeenPeopleStore
import com.fensalia.core.ui.Avatar
import com.fensalia.core.util.Geo

class PeopleTabRow(
    private val items: List<Person>,
    private val context: Context,
    private val myUid: String,
    private val nav: (String) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        itemScope: LazyItemScope,
        index: Int,
    ) {
        val person = items[index]
        // Record that this person was shown in the people list.
        LaunchedEffect(person.profile.uid) {
            // The effect is keyed on the uid. It runs when the row enters composition and again if
            // the uid at this index changes. A row that scrolls off and back re-enters
            // composition, so the person is recorded again.
            SeenPeopleStore.record(
                context,
                myUid,
                person.profile.uid,
                person.profile.name,
                "mingle",
                "people",
            )
        }
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable { nav("person/${person.profile.uid}") }
                .padding(vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Avatar(person.profile.photo, 64)
            Spacer(modifier = Modifier.width(12.dp))
            // weight(1f) gives the text column whatever width is left after the avatar and the
            // spacer. It is available here because this Column sits inside Row's content.
            Column(
                modifier = Modifier.weight(1f),
            ) {
                Text(
                    text = person.profile.name + ", " + person.profile.age,
                    fontWeight = FontWeight.SemiBold,
                )
                // Copying genderLine into a local lets the null check below smart-cast it to a
                // non-null String.
                val gl = person.profile.genderLine
                if (gl != null) {
                    Text(
                        text = gl,
                        color = Color.Gray,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                Text(
                    text = Geo.approxDistance(person.km),
                    color = Color.Gray,
                    style = MaterialTheme.typography.bodySmall,
                )
                // For shared ["Hiking", "Chess"] the line reads "★ Hiking, Chess". It is cut to
                // one line with an ellipsis.
                if (!person.shared.isEmpty()) {
                    Text(
                        text = "\u2605 " + person.shared.joinToString(", "),
                        color = MaterialTheme.colorScheme.primary,
                        style = MaterialTheme.typography.bodySmall,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
        }
        // A divider follows every row, including the last.
        HorizontalDivider()
    }
}
