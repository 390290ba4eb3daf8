package com.fensalia.core.location

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Geocoder
import androidx.core.content.ContextCompat
import com.google.android.gms.location.CurrentLocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.tasks.await

/**
 * Reads the device's current location and geocodes typed place names to coordinates.
 */
class LocationHelper(private val context: Context) {
    private val client = LocationServices.getFusedLocationProviderClient(context)

    fun hasPermission(): Boolean =
        ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) ==
            PackageManager.PERMISSION_GRANTED ||
            ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) ==
            PackageManager.PERMISSION_GRANTED

    /**
     * Current location, or null when permission is denied or it can't be obtained
     * (no fresh fix within the timeout and no last known location).
     */
    @SuppressLint("MissingPermission")
    suspend fun current(): LatLng? {
        if (!hasPermission()) return null
        val fresh = withTimeoutOrNull(20_000L) {
            runCatching {
                client.getCurrentLocation(
                    CurrentLocationRequest.Builder()
                        .setPriority(Priority.PRIORITY_BALANCED_POWER_ACCURACY)
                        .setMaxUpdateAgeMillis(600_000)
                        .setDurationMillis(15_000)
                        .build(),
                    null,
                ).await()
            }.getOrNull()
        } ?: runCatching { client.lastLocation.await() }.getOrNull()
        return fresh?.let { LatLng(it.latitude, it.longitude) }
    }

    /** Geocode a free-typed area/street name to a point (first match), or null. */
    @Suppress("DEPRECATION") // synchronous overload, run on the IO dispatcher
    suspend fun lookUp(address: String): LatLng? = withContext(Dispatchers.IO) {
        runCatching {
            Geocoder(context, Locale.getDefault())
                .getFromLocationName(address, 1)?.firstOrNull()
                ?.let { LatLng(it.latitude, it.longitude) }
        }.getOrNull()
    }
}
