package com.fensalia.core.ui

import android.content.Context
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import com.fensalia.core.R

/**
 * A button that opens a dialog listing the open-source notices bundled as plain-text assets
 * under `notices/`.
 *
 * The notices are concatenated into one scrollable block, with the Apache entries last and
 * any other licence before them. Within each notice, paragraphs are kept separated by blank
 * lines while wrapping lines are joined, so they render as flowing text.
 */
@Composable
fun OpenSourceNoticesButton() {
    val context = LocalContext.current
    var open by remember { mutableStateOf(false) }
    TextButton(onClick = { open = true }) { Text(stringResource(R.string.open_source_notices)) }

    if (open) {
        val text = remember {
            val files = runCatching { context.assets.list("notices")?.sorted() ?: emptyList() }
                .getOrDefault(emptyList())
            files
                .sortedWith(compareBy<String> { if (it.startsWith("apache")) 1 else 0 })
                .joinToString("\n\n----------\n\n") { file ->
                    runCatching { context.assets.open("notices/$file").bufferedReader().use { it.readText() } }
                        .getOrDefault("")
                        // Keep blank lines (paragraph breaks); unwrap single newlines so a
                        // hard-wrapped sentence reads as flowing text; collapse the leftover
                        // runs of spaces from the joins.
                        .replace("\r\n", "\n")
                        .replace(Regex("(?<!\n)\n(?!\n)"), " ")
                        .replace(Regex(" {2,}"), " ")
                        .trim()
                }
        }
        AlertDialog(
            onDismissRequest = { open = false },
            confirmButton = { TextButton(onClick = { open = false }) { Text(stringResource(R.string.close)) } },
            title = { Text(stringResource(R.string.open_source_notices)) },
            text = {
                Text(text, modifier = Modifier.fillMaxWidth().verticalScroll(rememberScrollState()), style = MaterialTheme.typography.bodySmall)
            },
        )
    }
}
