/*
 * Age checks: atLeast counts whole years and holds off until the birth month comes round. For
 * example, June 2008 is not yet 18 in June 2026, but is 18 in July. years and isAdult are checked
 * against today's UTC date.
 */
package com.fensalia.core.util

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.Calendar
import java.util.TimeZone

class AgeTest {
    @Test
    fun eighteenOnlyOnceTheBirthMonthHasPassed() {
        assertFalse(Age.atLeast(2008, 6, 18, 2026, 6))
        assertTrue(Age.atLeast(2008, 6, 18, 2026, 7))
        assertTrue(Age.atLeast(2007, 12, 18, 2026, 1))
        assertFalse(Age.atLeast(2009, 1, 18, 2026, 12))
    }

    @Test
    fun yearsAndIsAdultAgreeWithToday() {
        val now = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        val y = now.get(Calendar.YEAR)
        val m = now.get(Calendar.MONTH) + 1
        assertEquals(17, Age.years(y - 18, m))
        assertFalse(Age.isAdult(y - 18, m))
        assertTrue(Age.isAdult(y - 19, m))
    }
}
