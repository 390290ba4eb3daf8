package com.fensalia.core.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.fensalia.core.util.Welcome

// Size of the optional logo shown at the top of the welcome dialog.
const val WELCOME_LOGO_DP = 136

// The logo is only shown on screens at least this tall.
const val WELCOME_LOGO_MIN_SCREEN_DP = 480

/**
 * The welcome note: what the app is and how to use it, plus an "Invite
 * friends" action. Closing it marks it as seen for [uid] via [WelcomeNote.close].
 * The [logo] is shown only when the screen is tall enough.
 */
@Composable
fun WelcomeCard(app: String, uid: String? = null, logo: Int? = null) {
    val context = LocalContext.current
    val close = { WelcomeNote.close(context, uid) }
    val showLogo = logo != null &&
        LocalConfiguration.current.screenHeightDp >= WELCOME_LOGO_MIN_SCREEN_DP
    AlertDialog(
        onDismissRequest = close,
        confirmButton = {
            TextButton(onClick = close) { Text("Got it") }
        },
        dismissButton = {
            TextButton(onClick = { shareApp(context, app) }) { Text("Invite friends") }
        },
        icon = if (showLogo && logo != null) {
            {
                Image(
                    painterResource(logo),
                    null,
                    Modifier.size(WELCOME_LOGO_DP.dp).clip(RoundedCornerShape(24.dp)),
                )
            }
        } else null,
        title = { Text(Welcome.title(app)) },
        text = {
            Column(Modifier.verticalScroll(rememberScrollState())) {
                Welcome.lines(app).forEach { line ->
                    Text(line, Modifier.padding(bottom = 8.dp))
                }
            }
        },
    )
}

/**
 * The "Add friends" entry — hands the app off to the system share sheet.
 */
@Composable
fun InviteFriendsButton(app: String) {
    val context = LocalContext.current
    TextButton(onClick = { shareApp(context, app) }) { Text("Add friends") }
}

fun shareApp(context: Context, app: String) {
    val send = Intent(Intent.ACTION_SEND).apply {
        type = "text/plain"
        putExtra(Intent.EXTRA_TEXT, Welcome.shareText(app))
    }
    val chooser = Intent.createChooser(send, Welcome.shareTitle(app))
    // From a non-Activity context the flag is mandatory, otherwise
    // startActivity throws.
    if (context !is Activity) chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    runCatching { context.startActivity(chooser) }
}
