package com.fensalia.core.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import com.google.firebase.auth.FirebaseAuth
import kotlinx.coroutines.tasks.await

/** True when the signed-in user carries the custom Firebase `admin` claim. */
@Composable
fun rememberIsAdmin(): Boolean {
    val isAdmin = remember { mutableStateOf(false) }
    LaunchedEffect(Unit) {
        // Any failure while fetching the token counts as not admin.
        isAdmin.value = runCatching {
            val user = FirebaseAuth.getInstance().currentUser ?: return@runCatching false
            val token = user.getIdToken(false).await() ?: return@runCatching false
            token.claims["admin"] == true
        }.getOrDefault(false)
    }
    return isAdmin.value
}

/** Maps the `type` a report doc carries to its Firestore collection. */
internal fun collectionFor(type: String): String? = when (type) {
    "m_profile" -> "m_profiles"
    "d_profile" -> "d_profiles"
    "hangout" -> "hangouts"
    else -> null
}

/** NCII and MINOR reasons count as serious reports. */
internal fun Report.serious(): Boolean =
    reason.startsWith("NCII:") || reason.startsWith("MINOR:")
