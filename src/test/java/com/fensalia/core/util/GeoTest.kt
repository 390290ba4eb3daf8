/*
 * Geo checks: cells floor downwards, and distances follow the haversine formula with mile-rounded
 * labels. Cells are searched only around a radius, and the antimeridian is treated as one line.
 */
package com.fensalia.core.util

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class GeoTest {
    @Test
    fun cellsFloorTowardsSouthAndWest() {
        assertEquals("0_0", Geo.cellOfE2(0, 24))
        assertEquals("-1_-1", Geo.cellOfE2(-1, -1))
        assertEquals("161_-489", Geo.cellOfE2(Geo.toE2(40.40), Geo.toE2(-122.10)))
    }

    @Test
    fun distanceIsHaversine() {
        // One degree of latitude is about 111 km.
        assertEquals(111.2, Geo.distanceKm(10.0, 5.0, 11.0, 5.0), 0.1)
        assertEquals(0.0, Geo.distanceKm(-33.9, 151.2, -33.9, 151.2), 1e-9)
        // Labels are in miles from kilometres: 8 km is about 5 mi and 35 km about 21.7 mi, shown
        // as "about 20 mi away".
        assertEquals("under 2 mi away", Geo.approxDistance(2.0))
        assertEquals("about 5 mi away", Geo.approxDistance(8.0))
        assertEquals("about 20 mi away", Geo.approxDistance(35.0))
    }

    @Test
    fun cellsAroundCoverTheRadiusOnly() {
        val here = Geo.cellsAround(40.40, -122.10, 5.0)
        assertTrue(Geo.cellOfE2(Geo.toE2(40.40), Geo.toE2(-122.10)) in here)
        assertTrue(here.size <= 9)
        // The next row north starts 11 km away: outside a 5 km search, inside a 30 km one.
        val north = Geo.cellOfE2(Geo.toE2(40.62), Geo.toE2(-122.10))
        assertFalse(north in here)
        assertTrue(north in Geo.cellsAround(40.40, -122.10, 30.0))
    }

    @Test
    fun theAntimeridianIsOneLine() {
        val cells = Geo.loungeCells(Geo.toE2(10.0), Geo.toE2(179.9))
        // Both edge cells of the antimeridian must be present; 30 cells in all.
        assertTrue("40_-720" in cells && "40_720" in cells)
        assertEquals(30, cells.size)
    }
}
