package com.fensalia.core.ui

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import com.fensalia.core.location.LocationHelper

/**
 * Wraps an action that needs the member's location so it only fires once
 * location permission is held.
 *
 * [action] runs immediately if already permitted, else fires the OS prompt
 * for coarse location and runs only on grant; a denial runs [onDenied]
 * instead.
 */
@Composable
fun rememberWithLocation(
    onDenied: () -> Unit,
    action: () -> Unit,
): () -> Unit {
    val context = LocalContext.current
    // The LocationHelper is itself the permission oracle (hasPermission).
    val helper = remember { LocationHelper(context) }
    val launcher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission(),
    ) { granted -> if (granted) action() else onDenied() }

    return {
        if (helper.hasPermission()) {
            action()
        } else {
            launcher.launch("android.permission.ACCESS_COARSE_LOCATION")
        }
    }
}
