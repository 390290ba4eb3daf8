package com.fensalia

import android.location.Address
import android.location.Geocoder
import java.io.IOException
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * The host has no geocoding service: a place-name look-up fails at once, as on a phone without one
 * (Robolectric's own Geocoder waits 15 s for a service that never answers).
 */
@Implements(Geocoder::class)
class NoGeocoder {
    @Implementation
    protected fun getFromLocationName(locationName: String, maxResults: Int): List<Address> =
        throw IOException("Service not Available")
}
