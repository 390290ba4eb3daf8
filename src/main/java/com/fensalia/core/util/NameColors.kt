package com.fensalia.core.util

import kotlin.math.abs
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow

/**
 * Moderated set of chat name colors, plus the WCAG 2.x (sRGB) contrast helpers that keep a chosen
 * name color readable on a given background.
 */
object NameColors {

    /** One named entry: solid = one stop, gradient = [stops] blended at render. */
    data class Entry(val id: String, val name: String, val stops: List<Int>) {
        val blend: Boolean get() = stops.size > 1
    }

    val PALETTE: List<Entry> = listOf(
        Entry("rose", "Rose", listOf(c("#E91E63"))),
        Entry("ruby", "Ruby", listOf(c("#C8102E"))),
        Entry("coral", "Coral", listOf(c("#FF7043"))),
        Entry("tangerine", "Tangerine", listOf(c("#FB8C00"))),
        Entry("gold", "Gold", listOf(c("#D69A12"))),
        Entry("lime", "Lime", listOf(c("#7CB342"))),
        Entry("emerald", "Emerald", listOf(c("#2E7D32"))),
        Entry("teal", "Teal", listOf(c("#00897B"))),
        Entry("sky", "Sky", listOf(c("#039BE5"))),
        Entry("sapphire", "Sapphire", listOf(c("#1E5BD8"))),
        Entry("violet", "Violet", listOf(c("#7E57C2"))),
        Entry("orchid", "Orchid", listOf(c("#AB47BC"))),
        Entry("sunset", "Sunset", listOf(c("#FF7043"), c("#E91E63"), c("#8E24AA"))),
        Entry("ocean", "Ocean", listOf(c("#00ACC1"), c("#1E5BD8"))),
        Entry("rose_gold", "Rose gold", listOf(c("#BA6F7B"), c("#C47A5A"), c("#BA6F7B"))),
        Entry("aurora", "Aurora", listOf(c("#43A047"), c("#039BE5"), c("#7E57C2"))),
    )

    /** Ids of [PALETTE], in palette order. */
    val IDS: List<String> = PALETTE.map { it.id }

    private val byId: Map<String, Entry> = PALETTE.associateBy { it.id }

    /** The palette entry for [id], or null for a null or unknown id. */
    fun byId(id: String?): Entry? = id?.let { byId[it] }

    const val WHITE: Int = -1
    const val BLACK: Int = 0xFF000000.toInt()

    /** Alpha mask for a fully opaque color. */
    private const val OPAQUE = 0xFF000000.toInt()

    /** WCAG 2.x normal-text contrast floor. */
    const val MIN_CONTRAST: Double = 4.5

    /** WCAG 2.x large/bold-text floor. */
    const val MIN_CONTRAST_LARGE: Double = 3.0

    /** "Large/bold" per WCAG (sz ≥ 24 any weight, or sz ≥ 18.66 bold). */
    fun isLargeText(sizeSp: Float, weight: Int?): Boolean =
        sizeSp >= 24f || (sizeSp >= 18.66f && (weight ?: 400) >= 700)

    private fun c(hex: String): Int = parseHex(hex)

    /** The stops to render a name in on [background], or null when [id] is not in the palette. */
    fun readableStops(id: String?, background: Int, large: Boolean = false): List<Int>? =
        byId(id)?.stops?.map { stop -> readable(stop, background, if (large) MIN_CONTRAST_LARGE else MIN_CONTRAST) }

    private fun linearize(c8: Int): Double {
        val c = c8 / 255.0
        return if (c <= 0.04045) c / 12.92 else ((c + 0.055) / 1.055).pow(2.4)
    }

    /** WCAG 2.x relative luminance of an opaque ARGB [color]. */
    fun luminance(color: Int): Double =
        0.2126 * linearize(color shr 16 and 0xFF) + 0.7152 * linearize(color shr 8 and 0xFF) + 0.0722 * linearize(color and 0xFF)

    /** WCAG 2.x contrast ratio between two opaque ARGB colors, in [1, 21]. */
    fun contrast(a: Int, b: Int): Double {
        val la = luminance(a)
        val lb = luminance(b)
        return (max(la, lb) + .05) / (min(la, lb) + .05)
    }

    private const val DARK_LIGHT_SPLIT = 0.1791 // background luminance above which the walk darkens

    /**
     * A readable version of [base] on [background]: [base] itself whenever it clears [min], otherwise
     * the same hue and saturation with lightness stepped away from the background (darker on light
     * backgrounds, lighter on dark ones) in 0.005 steps until the ratio clears. When no step clears,
     * pure black or white is returned.
     */
    fun readable(base: Int, background: Int, min: Double = MIN_CONTRAST): Int {
        val fg = base or OPAQUE
        val bg = background or OPAQUE
        if (contrast(fg, bg) >= min) return fg
        val (h, s, l) = hsl(fg)
        val wantDark = luminance(bg) > DARK_LIGHT_SPLIT
        var i = 1
        while (i <= 400) {
            val step = i * 0.005
            val candidate = (if (wantDark) l - step else l + step).coerceIn(0.0, 1.0)
            val c = fromHsl(h, s, candidate)
            if (contrast(c, bg) >= min) return c
            if (candidate == 0.0 || candidate == 1.0) break
            i += 1
        }
        return if (wantDark) BLACK else WHITE
    }

    /** h ∈ [0,360), s,l ∈ [0,1] from an opaque ARGB [color]. */
    fun hsl(color: Int): Triple<Double, Double, Double> {
        val r = (color shr 16 and 0xFF) / 255.0
        val g = (color shr 8 and 0xFF) / 255.0
        val b = (color and 0xFF) / 255.0
        val mx = max(r, max(g, b))
        val mn = min(r, min(g, b))
        val l = (mx + mn) / 2.0
        if (mx == mn) return Triple(0.0, 0.0, l)
        val d = mx - mn
        val s = d / (if (l > 0.5) 2.0 - mx - mn else mx + mn)
        val h = when (mx) {
            r -> ((g - b) / d).floorMod(6.0)
            g -> (b - r) / d + 2
            else -> (r - g) / d + 4
        } * 60.0
        return Triple(h.floorMod(360.0), s, l)
    }

    /** Opaque ARGB from h ∈ [0,360), s,l ∈ [0,1] (round-half-up per channel). */
    fun fromHsl(h: Double, s: Double, l: Double): Int {
        val c = (1 - abs(2 * l - 1)) * s
        val x = c * (1 - abs((h / 60.0).floorMod(2.0) - 1))
        val m = l - c / 2.0
        val (r, g, b) = when {
            h < 60 -> Triple(c, x, 0.0)
            h < 120 -> Triple(x, c, 0.0)
            h < 180 -> Triple(0.0, c, x)
            h < 240 -> Triple(0.0, x, c)
            h < 300 -> Triple(x, 0.0, c)
            else -> Triple(c, 0.0, x)
        }
        return OPAQUE or (channel(m, r) shl 16) or (channel(m, g) shl 8) or channel(m, b)
    }

    private fun channel(m: Double, v: Double): Int =
        floor((v + m) * 255 + 0.5).toInt().coerceIn(0, 255)

    /** #RRGGBB → opaque ARGB Int. */
    fun parseHex(hex: String): Int {
        require(Regex("#[0-9A-Fa-f]{6}").matches(hex)) { "not #RRGGBB: $hex" }
        return OPAQUE or hex.substring(1).toInt(16)
    }

    /** ARGB → #RRGGBB (alpha dropped). */
    fun hex(color: Int): String = "#%06X".format(color and 0x00FFFFFF)

    private fun Double.floorMod(mod: Double): Double {
        val m = this % mod
        return if (m < 0) m + mod else m
    }
}
