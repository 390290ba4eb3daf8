// Stand-in for Google Play services' fused location client (no Play services here): answers from android.location.LocationManager.
package com.google.android.gms.location

import android.content.Context
import android.location.Location
import android.location.LocationManager
import com.google.android.gms.tasks.CancellationToken
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

object LocationServices {
    @JvmStatic
    fun getFusedLocationProviderClient(context: Context): FusedLocationProviderClient = ManagerClient(context)
}

/** Both calls answer with the newest last-known fix among the LocationManager's providers, or null. */
interface FusedLocationProviderClient {
    val lastLocation: Task<Location?>

    fun getCurrentLocation(request: CurrentLocationRequest, cancellationToken: CancellationToken?): Task<Location?>
}

annotation class Priority {
    companion object {
        const val PRIORITY_BALANCED_POWER_ACCURACY = 102
    }
}

/** The stand-in has no fresher fix to wait for than the LocationManager's, so the settings go unused. */
class CurrentLocationRequest private constructor() {
    class Builder {
        fun setPriority(priority: Int): Builder = this
        fun setMaxUpdateAgeMillis(maxUpdateAgeMillis: Long): Builder = this
        fun setDurationMillis(durationMillis: Long): Builder = this
        fun build(): CurrentLocationRequest = CurrentLocationRequest()
    }
}

private class ManagerClient(private val context: Context) : FusedLocationProviderClient {
    override val lastLocation: Task<Location?>
        get() = Tasks.forResult(newest())

    override fun getCurrentLocation(request: CurrentLocationRequest, cancellationToken: CancellationToken?): Task<Location?> =
        if (cancellationToken?.isCancellationRequested == true) Tasks.forCanceled() else Tasks.forResult(newest())

    private fun newest(): Location? {
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager ?: return null
        return (manager.allProviders + listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER,
            LocationManager.FUSED_PROVIDER, LocationManager.PASSIVE_PROVIDER)).distinct()
            .mapNotNull { runCatching { manager.getLastKnownLocation(it) }.getOrNull() }
            .maxWithOrNull(compareBy<Location>({ it.time }, { it.elapsedRealtimeNanos }))
    }
}
