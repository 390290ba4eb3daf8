package com.fensalia.mingle

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController

import com.google.firebase.auth.FirebaseAuth
import com.fensalia.core.data.AccountRepository
import com.fensalia.core.ui.WelcomeNote
import com.fensalia.core.util.AppTerms
import com.fensalia.core.util.CommunityRules

import kotlinx.coroutines.launch

const val APP_NAME = "Friends"

// The version of this app's pledge. Accounts that agreed to an older one see the consent wall again.
const val CONSENT_VERSION = 2

// What the consent wall says.
val CONSENT = listOf(
    "Adults only: you must be 18 or older. This is for making friends and doing things together, " +
    "not dating (that's MingleMoon).",
    "People only see your first name, age, photo, what you write, your interests, and a rough " +
    "distance like \"about 5 mi away\". Your exact location is never stored or shown.",
    "Chats open only after someone says hi and the other person says hi back. Block or report anyone, any time.",
    "Hangouts are for public places. Never post a home address. Get there on your own and tell a friend where you're going.",
    CommunityRules.consentBullet(false),
    AppTerms.bullet(APP_NAME),
    "If you're ever in danger, call 911."
)

private val Colors = lightColorScheme(primary = Color(0xFF00897B), secondary = Color(0xFFFB8C00))

/**
 * Picks the first route on launch: sign-in when signed out, the age step when the account
 * can't be read, the consent wall when the pledge is older than [CONSENT_VERSION], and then
 * home or profile setup depending on whether a profile exists.
 */
internal suspend fun startFor(): String {
    val uid = FirebaseAuth.getInstance().currentUser?.uid ?: return "sign_in"
    // A failed read and a missing record both lead to the age step.
    val account = runCatching { AccountRepository().get(uid) }.getOrNull() ?: return "age"
    if (account.mingleConsent < CONSENT_VERSION) return "consent"
    return if (runCatching { MingleRepository.hasProfile(uid) }.getOrDefault(false)) "home"
           else "setup"
}

/** Navigates to [route] with the options set by [GoFreshOptions]. */
internal fun NavHostController.goFresh(route: String) {
    navigate(route, GoFreshOptions)
}

@Composable
fun MingleRoot(
    pendingRoute: MutableState<String?>,
) {
    val nav = rememberNavController()
    val scope = rememberCoroutineScope()
    var start by remember { mutableStateOf<String?>(null) }

    LaunchedEffect(Unit) {
        start = startFor()
    }

    // A route handed in from outside is only opened once the user has reached home: the start
    // this composition shows (and so its NavHost), not one set since by a start check that answered at once.
    val shown = start
    LaunchedEffect(shown, pendingRoute.value) {
        val route = pendingRoute.value
        if (shown == "home" && route != null) {
            nav.navigate(route)
            pendingRoute.value = null
        }
    }

    val welcomeOpen = WelcomeNote.open.collectAsState()
    val breakOver = remember { mutableStateOf(false) }
    val context = LocalContext.current

    // Nothing is shown until the start route is known.
    val startRoute = start ?: return

    val next: () -> Unit = {
        scope.launch(block = MingleRootGoNext(nav))
    }
    val go: (String) -> Unit = { nav.navigate(it) }
    val back: () -> Unit = { nav.popBackStack() }

    MaterialTheme(colorScheme = Colors) {
        Surface(
            modifier = Modifier
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.surface)
                .safeDrawingPadding(),
            content = {
                MingleRootNavHost(
                    nav, startRoute, next, back, go, context, breakOver, welcomeOpen,
                )()
            },
        )
    }
}
