package com.fensalia.core.util

import java.time.DayOfWeek
import java.time.Instant
import java.time.LocalDate
import java.time.Month
import java.time.ZoneOffset
import java.time.temporal.TemporalAdjusters
import java.util.concurrent.ConcurrentHashMap

/**
 * Business-day arithmetic: weekends and US federal holidays are skipped.
 * Used for the VIP cancel window.
 */

object BusinessDays {

    /** Business days after purchase during which a VIP purchase can be cancelled. */
    const val VIP_CANCEL_BUSINESS_DAYS = 3

    /** Fixed offset (-04:00) in which the purchase day is read. */
    private val PURCHASE_ZONE = ZoneOffset.ofHours(-4)

    /** Fixed offset (-10:00) whose midnight ends the cancel window. */
    private val CLOSE_ZONE = ZoneOffset.ofHours(-10)

    private val cache = ConcurrentHashMap<Int, Set<LocalDate>>()

    /** The nth occurrence of [day] in [month] of [year] (e.g. 3rd Monday of January). */
    private fun nth(year: Int, month: Int, day: DayOfWeek, n: Int): LocalDate =
        LocalDate.of(year, month, 1).with(TemporalAdjusters.dayOfWeekInMonth(n, day))

    /** The last occurrence of [day] in [month] of [year] (e.g. last Monday of May). */
    private fun last(year: Int, month: Int, day: DayOfWeek): LocalDate =
        LocalDate.of(year, month, 1).with(TemporalAdjusters.lastInMonth(day))

    /** Payroll-style observance shift for a fixed-date federal holiday. */
    private fun observed(d: LocalDate): LocalDate = when (d.dayOfWeek) {
        DayOfWeek.SATURDAY -> d.minusDays(1)
        DayOfWeek.SUNDAY -> d.plusDays(1)
        else -> d
    }

    /** The 11 US federal holidays for [year], as observed; cached per year. */
    fun federalHolidays(year: Int): Set<LocalDate> = cache.getOrPut(year) {
        setOf(
            observed(LocalDate.of(year, Month.JANUARY, 1)),          // New Year's Day
            nth(year, 1, DayOfWeek.MONDAY, 3),                       // MLK Day
            nth(year, 2, DayOfWeek.MONDAY, 3),                       // Presidents' Day
            last(year, 5, DayOfWeek.MONDAY),                         // Memorial Day
            observed(LocalDate.of(year, Month.JUNE, 19)),            // Juneteenth
            observed(LocalDate.of(year, Month.JULY, 4)),             // Independence Day
            nth(year, 9, DayOfWeek.MONDAY, 1),                       // Labor Day
            nth(year, 10, DayOfWeek.MONDAY, 2),                      // Columbus Day
            observed(LocalDate.of(year, Month.NOVEMBER, 11)),        // Veterans Day
            nth(year, 11, DayOfWeek.THURSDAY, 4),                    // Thanksgiving
            observed(LocalDate.of(year, Month.DECEMBER, 25)),        // Christmas Day
        )
    }

    fun isBusinessDay(d: LocalDate): Boolean {
        if (d.dayOfWeek == DayOfWeek.SATURDAY || d.dayOfWeek == DayOfWeek.SUNDAY) return false
        // Next year's set too: an observed New Year's Day can fall on Dec 31.
        return d !in federalHolidays(d.year) && d !in federalHolidays(d.year + 1)
    }

    /**
     * The last calendar day a VIP purchase can be cancelled: [VIP_CANCEL_BUSINESS_DAYS]
     * business days after the purchase day, read in [PURCHASE_ZONE].
     */
    fun vipCancelLastDay(boughtAtMillis: Long): LocalDate {
        var d = Instant.ofEpochMilli(boughtAtMillis).atOffset(PURCHASE_ZONE).toLocalDate()
        var n = 0
        while (n < VIP_CANCEL_BUSINESS_DAYS) {
            d = d.plusDays(1)
            if (isBusinessDay(d)) n++
        }
        return d
    }

    /** The instant the cancel window closes: midnight in [CLOSE_ZONE] at the end of
     *  [vipCancelLastDay]. */
    fun vipCancelByMillis(boughtAtMillis: Long): Long =
        vipCancelLastDay(boughtAtMillis).plusDays(1)
            .atStartOfDay().toInstant(CLOSE_ZONE).toEpochMilli()
}
