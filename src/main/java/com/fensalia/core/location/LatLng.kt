package com.fensalia.core.location

/** Plain latitude/longitude coordinate. */
data class LatLng(val lat: Double, val lng: Double)
