package com.fensalia.core.util

import java.util.Calendar
import java.util.TimeZone

/**
 * The age rules, written down once. Members must be 18 or older.
 */
object Age {
    const val MIN_AGE = 18

    /** Age in whole years given the birth year/month, with "today" taken in UTC so the result
     *  does not depend on the device's timezone. Without a birth day, the birth month itself
     *  still counts as not yet passed. */
    fun years(birthYear: Int, birthMonth: Int): Int {
        val today = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        val y = today.get(Calendar.YEAR)
        val m = today.get(Calendar.MONTH) + 1
        val passedThisYear = m > birthMonth
        return y - birthYear - if (passedThisYear) 0 else 1
    }

    fun isAdult(birthYear: Int, birthMonth: Int): Boolean {
        val today = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        return atLeast(birthYear, birthMonth, MIN_AGE, today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1)
    }

    /**
     * The pure form of [isAdult], given "today", so the rule can be tested for any date.
     */
    fun atLeast(birthYear: Int, birthMonth: Int, years: Int, nowYear: Int, nowMonth: Int): Boolean {
        val age = nowYear - birthYear
        return age > years || (age == years && nowMonth > birthMonth)
    }
}
