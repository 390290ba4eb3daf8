package com.fensalia.core.util

import java.util.Locale
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.asin
import kotlin.math.atan
import kotlin.math.ceil
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.math.sqrt
import kotlin.math.tan

/**
 * Geo math shared by the apps. Coordinates are E2 (degrees * 100).
 * Grid cells are a quarter of a degree; zones are multiples of 5 in E2.
 */
object Geo {
    private const val PER_DEGREE = 4          // 0.25 degree grid cells

    /** Discover cell ring around a point. */
    const val LOUNGE_RINGS = 2

    //region Grid cells ----------------------------------------------------
    fun toE2(deg: Double): Int = (deg * 100).roundToInt()

    /** A degree value snapped to the nearest zone, as E2. */
    fun toZoneE2(deg: Double): Int = (deg * 20).roundToInt() * 5

    /** An E2 value snapped to the nearest zone. */
    fun zoneOfE2(e2: Int): Int = Math.round(e2 / 5.0).toInt() * 5

    /** Whether both values already sit on a zone. */
    fun isZoned(latE2: Int, lngE2: Int): Boolean = latE2 % 5 == 0 && lngE2 % 5 == 0

    fun cellOfE2(latE2: Int, lngE2: Int): String {
        val row = floor(latE2 / 25.0).toInt()
        val col = floor(lngE2 / 25.0).toInt()
        return "${row}_$col"
    }
    //endregion

    //region Discover -----------------------------
    /** Lounge subscription cells: the (2*LOUNGE_RINGS+1)^2 block around a point. */
    fun loungeCells(latE2: Int, lngE2: Int): List<String> {
        val row = floor(latE2 / 25.0).toInt()
        val col = floor(lngE2 / 25.0).toInt()
        return buildSet {
            for (r in -LOUNGE_RINGS..LOUNGE_RINGS) {
                val cellRow = (row + r).takeIf { it in -360..360 } ?: continue
                for (c in -LOUNGE_RINGS..LOUNGE_RINGS) {
                    val cellCol = Math.floorMod(col + c + 720, 1440) - 720
                    add("${cellRow}_$cellCol")
                    // Longitude -180 and 180 are the same line; list both ids.
                    if (cellCol == -720) add("${cellRow}_720")
                }
            }
        }.toList()
    }
    //endregion

    // ---- Radius search ------------------
    private const val EDGE_SLACK_KM = 0.5
    private const val KM_PER_DEGREE_LAT = 111.0

    const val MAX_IN = 30

    /** All cells within radius+slack of (lat,lng). */
    fun cellsAround(lat: Double, lng: Double, radiusKm: Double): List<String> {
        val kmPerRow = KM_PER_DEGREE_LAT / PER_DEGREE
        val kmPerCol = max(cos(Math.toRadians(lat)) * kmPerRow, 1.0)
        val rowSpan = max(1, ceil(radiusKm / kmPerRow).toInt())
        val colSpan = max(1, ceil(radiusKm / kmPerCol).toInt())
        val row = floor(toE2(lat) / 25.0).toInt()
        val col = floor(toE2(lng) / 25.0).toInt()
        return buildSet {
            for (r in -rowSpan..rowSpan) {
                val cellRow = (row + r).takeIf { it in -360 until 360 } ?: continue
                for (c in -colSpan..colSpan) {
                    if (nearestKm(lat, lng, cellRow, col + c) > radiusKm + EDGE_SLACK_KM) continue
                    val cellCol = Math.floorMod(col + c + 720, 1440) - 720
                    add("${cellRow}_$cellCol")
                    // Longitude -180 and 180 are the same line; list both ids.
                    if (cellCol == -720) add("${cellRow}_720")
                }
            }
        }.toList()
    }

    /** Closest point of a grid cell to the user's position, in km. */
    private fun nearestKm(lat: Double, lng: Double, row: Int, col: Int): Double {
        val latMin = row / PER_DEGREE.toDouble()
        val latMax = (row + 1) / PER_DEGREE.toDouble()
        val lngMin = col / PER_DEGREE.toDouble()
        val lngMax = (col + 1) / PER_DEGREE.toDouble()
        val nearLng = lng.coerceIn(lngMin, lngMax)
        val dLng = Math.toRadians(nearLng - lng)
        // A quarter turn or more away in longitude counts as in range.
        if (abs(dLng) >= PI / 2) return 0.0
        // Latitude on the cell's nearest meridian closest to the user along a great circle.
        val alongLat = if (dLng == 0.0) lat
        else Math.toDegrees(atan(tan(Math.toRadians(lat)) / cos(dLng)))
        val nearLat = alongLat.coerceIn(latMin, latMax)
        return distanceKm(lat, lng, nearLat, nearLng)
    }

    /** Haversine distance in km. */
    fun distanceKm(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double {
        val dLat = Math.toRadians(lat2 - lat1)
        val dLng = Math.toRadians(lng2 - lng1)
        val a = sin(dLat / 2).let { it * it } +
            cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) * sin(dLng / 2).let { it * it }
        return asin(min(1.0, sqrt(a))) * 12742.0
    }

    /** Distance in km to an E2 point. */
    fun distanceKmE2(lat: Double, lng: Double, latE2: Int, lngE2: Int): Double =
        distanceKm(lat, lng, latE2 / 100.0, lngE2 / 100.0)

    /** "about 3 mi away": a distance label for UI. */
    fun approxDistance(km: Double): String {
        val mi = km * 0.621371
        return when {
            mi < 1.5 -> "under 2 mi away"      // the "about 0 mi" problem
            mi < 10.0 -> "about ${mi.roundToInt()} mi away"
            else -> String.format(Locale.US, "about %d mi away", (mi / 5).roundToInt() * 5)
        }
    }

    // ---- Dating ------------------------------

    const val ANYWHERE_LIMIT = 150L

    /** Larger than any distance between two points on Earth. */
    const val ANYWHERE_KM = 25_000.0

    /** Distance bands, smallest first: (miles, ceiling in km). */
    val DATING_RADII: List<Pair<Int, Double>> = listOf(
        5 to 8.0, 10 to 16.0, 25 to 40.0, 50 to 80.0, 100 to 161.0,
    )

    /** "within 10 mi": the smallest band that holds the distance. */
    fun roughDistance(km: Double): String =
        DATING_RADII.firstOrNull { km <= it.second }?.let { "within ${it.first} mi" }
            ?: "over 100 mi away"
}
