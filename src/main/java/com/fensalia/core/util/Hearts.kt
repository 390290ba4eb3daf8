/*
 * Turns heart amounts, at ten hearts to a dollar, into the price, gift, VIP, note, refund and
 * error sentences the hearts screens show, and holds the small rules behind them: who may send to
 * whom, whether a balance covers a price, how many free gifts remain in the current UTC day and
 * whether a note mentions money. Many builders compose one another: priceText rests on count,
 * dollarsText and aboutText, and the VIP, shortfall and history texts rest on priceText and count.
 * Badges, dates, business-day limits and shop wording come from Vip, BusinessDays, ProfileShop and
 * Contests. The object's properties initialize top to bottom, so PACKS must stay above PACK_IDS,
 * and allFixedTexts runs many of the builders on sample values.
 */
package com.fensalia.core.util

import java.security.MessageDigest
import java.security.SecureRandom
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.time.format.DateTimeFormatter
import java.util.Currency
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.math.abs
import kotlin.math.max

/**
 * The numbers, words, and rules for hearts.
 */
object Hearts {

    /** 10 hearts = $1. */
    const val HEARTS_PER_DOLLAR = 10

    /**
     * A buyable heart pack; its id is matched exactly by pack() and collected into PACK_IDS.
     */
    data class Pack(val id: String, val hearts: Int) {
        /**
         * Integer division truncates, so 105 hearts would give 10; each listed pack is a multiple
         * of ten, so the dollar value comes out exact.
         */
        val usDollars: Int get() = hearts / HEARTS_PER_DOLLAR
    }

    /**
     * Must stay sorted by hearts, smallest first: smallestPackFor takes the first pack that covers
     * a shortfall and falls back to the last one as the biggest.
     */
    val PACKS = listOf(
        Pack("hearts_100", 100),
        Pack("hearts_200", 200),
        Pack("hearts_400", 400),
        Pack("hearts_500", 500),
        Pack("hearts_1000", 1000),
    )

    /**
     * Computed once when the object initializes, which only works because PACKS is declared above
     * it.
     */
    val PACK_IDS: List<String> = PACKS.map { it.id }

    /**
     * Exact, case-sensitive id match; an unknown id gives null rather than a default pack.
     */
    fun pack(id: String): Pack? = PACKS.firstOrNull { it.id == id }

    /**
     * Default version for both termsCopyUrl and termsCopyText, so the two name the same copy of
     * the terms unless a caller passes another version.
     */
    const val TERMS_VERSION = "2026-09-30"
    const val TERMS_URL = "https://app-site.example/hearts.html"

    /** The page that keeps a given version of the terms. */
    fun termsCopyUrl(version: String = TERMS_VERSION): String = "https://app-site.example/hearts-$version.html"

    /** "$40" or "$40.50" from a heart amount. Pure arithmetic, no double rounding. */
    fun dollarsText(hearts: Int): String {
        // Widened to Long before multiplying by 100 so large Int amounts can't overflow; with ten
        // hearts to the dollar each heart is ten cents, e.g. 405 hearts gives 4050 cents.
        val cents = hearts.toLong() * 100 / HEARTS_PER_DOLLAR
        // 4050 cents splits into 40 dollars and 50 cents; for a negative amount both parts come
        // out negative, since Kotlin's / and % truncate toward zero.
        val d = cents / 100
        val c = cents % 100
        // The sign is taken once from the total and both parts are printed with abs, so -15 hearts
        // (-150 cents) reads "-$1.50" instead of a minus inside each part.
        val sign = if (cents < 0) "-" else ""
        // Whole dollars drop the cents: 400 hearts gives "$40", 405 gives "$40.50", and 1 heart
        // gives "$0.10" because the cents are padded to two digits.
        return if (c == 0L) "$sign\$${abs(d)}" else "$sign\$${abs(d)}.${"%02d".format(abs(c))}"
    }

    /**
     * As aboutText reads it, microsPer100 is the local price of 100 hearts in millionths of the
     * currency unit, and currency is an ISO 4217 code passed to Currency.getInstance.
     */
    data class LocalPrice(val currency: String, val microsPer100: Long)

    /** "(about €10.00)" for a local price. An unknown currency code keeps the default currency. */
    fun aboutText(hearts: Int, local: LocalPrice): String {
        /**
         * Scales the per-100 price to this amount and converts micros to whole units in Double: 20
         * hearts at 89,000,000 micros per 100 gives 20 × 89,000,000 / 100 / 1,000,000 = 17.8.
         */
        val price = hearts.toDouble() * local.microsPer100 / 100.0 / 1_000_000.0
        /**
         * A US-locale formatter fixes the grouping and decimal marks; only the currency changes
         * with the local price.
         */
        val f = NumberFormat.getCurrencyInstance(Locale.US)
        /**
         * Currency.getInstance throws for an unrecognized code; runCatching swallows that and the
         * formatter stays on the US dollar that Locale.US brings.
         */
        runCatching { f.currency = Currency.getInstance(local.currency) }
        /**
         * Set after the currency, since DecimalFormat.setCurrency adjusts the fraction digits to
         * the currency's default; pinning both to two makes 17.8 show as 17.80.
         */
        f.minimumFractionDigits = 2
        f.maximumFractionDigits = 2
        return "(about ${f.format(price)})"
    }

    /**
     * One price label, everywhere a price is shown: "20 hearts (about €17.80)".
     * Without a local price, or for USD, the parenthesis is the dollar amount.
     */
    fun priceText(hearts: Int, local: LocalPrice? = null): String {
        // USD, or no local price at all, shows the exact dollar text from dollarsText instead of a
        // converted approximate figure; vipConfirmText makes the same choice on its own.
        val dollars = if (local == null || local.currency == "USD") {
            "(${dollarsText(hearts)})"
        } else {
            aboutText(hearts, local)
        }
        // With no local price, 20 hearts gives "20 hearts ($2)".
        return "${count(hearts)} $dollars"
    }

    /** "20" or "1,000", for a line that already repeats hearts. */
    private fun num(n: Int): String = NumberFormat.getIntegerInstance(Locale.US).format(n)

    /** "20 hearts". */
    fun count(hearts: Int): String =
        NumberFormat.getIntegerInstance(Locale.US).format(hearts) + if (hearts == 1 || hearts == -1) " heart" else " hearts"

    /** "A Mystery Gift - 20 hearts ($2)". */
    fun giftLabel(name: String, hearts: Int, local: LocalPrice? = null): String =
        "$name - ${priceText(hearts, local)}"

    /** Hearts for a VIP spot: its dollar price in hearts. */
    fun vipHearts(rank: Int): Int = Vip.priceDollars(rank) * HEARTS_PER_DOLLAR

    /**
     * Joins the badge from Vip with the VIP price run through priceText, so a spot is labelled the
     * same way as any other price.
     */
    fun vipLabel(rank: Int, local: LocalPrice? = null): String =
        "${Vip.badge(rank)} - ${priceText(vipHearts(rank), local)}"

    /**
     * The 30 days is fixed wording, the same span vipConfirmText's default nowMillis assumes.
     */
    fun vipBuyButton(rank: Int, local: LocalPrice? = null): String =
        "Buy ${vipLabel(rank, local)} for 30 days"

    /** What you are agreeing to when you buy a spot. Hearts show first. */
    fun vipConfirmText(
        rank: Int,
        untilMillis: Long,
        zone: TimeZone = TimeZone.getDefault(),
        local: LocalPrice? = null,
        nowMillis: Long = untilMillis - 2_592_000_000L,
    ): String {
        // The price comes from the rank through vipHearts, so it matches vipLabel and vipBuyButton
        // for the same rank.
        val hearts = vipHearts(rank)
        val dollars = if (local == null || local.currency == "USD") {
            "(${dollarsText(hearts)})"
        } else {
            aboutText(hearts, local)
        }
        // nowMillis is treated as the purchase time for the cancel day; its default, untilMillis
        // minus 2,592,000,000 ms (30 × DAY_MS), assumes the spot ends exactly 30 days after
        // buying, and vipCancelDayText counts the business days from it.
        return "Put your profile in ${Vip.badge(rank)} for 30 days, until " +
            "${Vip.dateText(untilMillis, zone)}? This uses ${count(hearts)} $dollars. " +
            "You can cancel it until the end of ${vipCancelDayText(nowMillis)} " +
            "(3 business days) and get all ${count(hearts)} back. After that it can't be cancelled."
    }

    /**
     * paid is the amount to return, passed in instead of being recomputed from a rank.
     */
    fun vipCancelButton(paid: Int): String = "Cancel and get ${count(paid)} back"

    /** The last day you can still get your hearts back. */
    fun vipCancelDayText(boughtAtMillis: Long): String =
        BusinessDays.vipCancelLastDay(boughtAtMillis)
            .format(DateTimeFormatter.ofPattern("EEE, MMM d", Locale.US))

    /** The cancel window named exactly. */
    fun vipCancelUntilText(boughtAtMillis: Long): String =
        "You can cancel until the end of ${vipCancelDayText(boughtAtMillis)} " +
            "(3 business days after you bought it)."

    /**
     * The 30-day wait here is wording only; nothing in this function checks it.
     */
    fun vipCancelConfirmText(rank: Int, paid: Int): String =
        "Your profile leaves ${Vip.badge(rank)} now and you get all ${count(paid)} back. " +
            "You can get a spot again after 30 days."

    /**
     * Uses a grouped plain number for the plural: 1234 gives "You need 1,234 more hearts.", and
     * only exactly 1 takes the singular.
     */
    fun needText(n: Int): String =
        if (n == 1) "You need 1 more heart." else "You need ${NumberFormat.getIntegerInstance(Locale.US).format(n)} more hearts."

    fun balanceText(balance: Int): String = "You have ${count(balance)}"

    /**
     * Clamped at zero: a balance of 50 against a price of 40 needs 0, while 20 against 40 needs
     * 20.
     */
    fun need(balance: Int, price: Int): Int = max(0, price - balance)

    /** The smallest pack that covers the shortfall, or the biggest pack if none does. */
    fun smallestPackFor(balance: Int, price: Int): Pack {
        // A covered price gives a shortfall of 0, which the first pack always meets, so the
        // smallest pack is still offered.
        val short = need(balance, price)
        // Balance 20 and price 40 give a shortfall of 20, met first by the 100 pack; a shortfall
        // of 1,200 matches no pack and falls back to the 1,000 pack.
        return PACKS.firstOrNull { it.hearts >= short } ?: PACKS.last()
    }

    /**
     * The message for a balance that falls short. Measures the gap and points at
     * the smallest pack that closes it.
     */
    fun notEnoughText(
        balance: Int,
        price: Int,
        after: String = "after this gift",
        packPrice: (Pack) -> String? = { null },
    ): String {
        // Same pack choice as smallestPackFor; the tail of the message then says what buying that
        // pack would leave.
        val pack = smallestPackFor(balance, price)
        // With balance 20, price 40 and the 100 pack, 100 + 20 - 40 = 80 hearts left after
        // spending; it goes negative when even the biggest pack can't close the gap.
        val left = pack.hearts + balance - price
        // A price from the caller's function wins; null falls back to the pack's dollar value,
        // e.g. "$10" for 100 hearts.
        val packPriceText = packPrice(pack) ?: dollarsText(pack.hearts)
        // For (20, 40) this reads "You need 20 more hearts. Smallest pack: 100 hearts ($10). You'd
        // have 80 left after this gift."; a negative left shows as 0.
        return "${needText(need(balance, price))} Smallest pack: ${count(pack.hearts)} ($packPriceText). " +
            "You'd have ${NumberFormat.getIntegerInstance(Locale.US).format(max(0, left))} left $after."
    }

    /** What a negative balance does to a purchase; null when the balance isn't negative. */
    fun negativeBuyLine(balance: Int, pack: Pack): String? {
        // Zero counts as not negative, so a balance of exactly 0 adds no line.
        if (balance >= 0) return null
        // The debt is paid from the new pack first: balance -100 with the 100 pack leaves 0
        // usable, and the clamp keeps the figure from going below zero.
        val after = max(0, pack.hearts + balance)
        // num, not count, because the sentence already names the balance; -100 prints as "-100".
        return "Your balance is ${num(balance)} because an order was refunded. " +
            "After this purchase you'll have ${count(after)} to use."
    }

    /**
     * A positive coveredDebt means part of the added hearts paid off a negative balance, so the
     * text reports that part and the resulting balance instead of the plain success line.
     */
    fun boughtText(added: Int, balance: Int, coveredDebt: Int): String =
        if (coveredDebt > 0) {
            "${count(added)} added. ${num(coveredDebt)} covered the refunded balance; " +
                "you have ${num(balance)}."
        } else {
            "You got ${count(added)}! You now have ${num(balance)}."
        }

    fun termsCopyText(version: String = TERMS_VERSION): String = "Your copy of the terms: Hearts terms, version $version"

    /**
     * Plain data for the pre-purchase sheet; cancel and go carry fixed defaults, and negativeLine
     * is null unless the balance is below zero.
     */
    data class BuySheet(
        val title: String,
        val finalSale: String,
        val lines: List<String>,
        val negativeLine: String?,
        val cancel: String = "Cancel",
        val go: String = "Continue to Google Play",
    )

    /** The sheet shown before Google Play; null while the seller's name or address is missing. */
    fun buySheet(
        pack: Pack,
        playPrice: String,
        sellerName: String,
        sellerAddress: String,
        balance: Int,
    ): BuySheet? {
        /**
         * Blank means empty or only whitespace; either seller field being blank suppresses the
         * whole sheet, so callers must handle null before showing anything.
         */
        if (sellerName.isBlank() || sellerAddress.isBlank()) return null
        /**
         * Seller name and address are trimmed for display, and the negative-balance line comes
         * from negativeBuyLine with the same pack and balance.
         */
        return BuySheet(
            title = "Buy ${count(pack.hearts)} for $playPrice?",
            finalSale = ALL_SALES_FINAL,
            lines = listOf(
                "Google Play adds any sales tax.",
                "Buying hearts gives you a license to use them in MingleMoon. Hearts have no " +
                    "cash value, can't be cashed out or sent to anyone, and only work in this app.",
                REFUNDED_HEARTS_TAKEN_BACK,
                "Sold by ${sellerName.trim()}, ${sellerAddress.trim()}.",
            ),
            negativeLine = negativeBuyLine(balance, pack),
        )
    }

    /**
     * The shop-less wording leaves out the profile items and names only gifts and VIP spots.
     */
    fun whatAreHearts(shopShown: Boolean): String =
        if (shopShown) WHAT_ARE_HEARTS else WHAT_ARE_HEARTS_NO_SHOP

    fun paused(adult: Boolean): String =
        if (adult) PAUSED_ADULT else PAUSED

    /**
     * Depends only on the config's sellerSet flag.
     */
    fun legalLinksShown(cfg: HeartsConfig): Boolean = cfg.sellerSet

    /**
     * toName is inserted as given; a blank name is not replaced.
     */
    fun giftSmallPrint(toName: String): String =
        "Gifts are pictures, just for fun. $toName gets the picture, not money or hearts. " +
            "Nobody owes anybody anything for a gift."

    /** A shown gift. */
    const val UNKNOWN_GIFT = "A new gift (update the app to see it)"

    /**
     * Three fixed outcomes of sendState; each is a singleton object, so callers compare by
     * identity or with is.
     */
    sealed class SendState {
        object MatchesOnly : SendState()
        object NotTaking : SendState()
        object Open : SendState()
    }

    /** While the receiver's setting isn't known yet, sending stays open. */
    fun sendState(accept: String?, matched: Boolean, known: Boolean): SendState {
        // Open while unknown keeps sending usable before the setting loads; a known setting goes
        // through the two-argument overload.
        if (!known) return SendState.Open
        return sendState(accept, matched)
    }

    fun sendState(accept: String?, matched: Boolean): SendState {
        // A missing setting counts as "matches", and any unrecognized value reaches the same else
        // branch, so only "nobody" blocks everyone and only "anyone" opens to non-matches;
        // ("matches", matched = false) gives MatchesOnly.
        return when (accept ?: "matches") {
            "nobody" -> SendState.NotTaking
            "anyone" -> SendState.Open
            else -> if (matched) SendState.Open else SendState.MatchesOnly
        }
    }

    /** The stricter of two gift settings; unknown or missing ones count as "matches". */
    fun stricter(a: String?, b: String?): String {
        // Strictness order, low to high: anyone 0, matches 1, nobody 2.
        val rank = mapOf("anyone" to 0, "matches" to 1, "nobody" to 2)
        // Null or unrecognized values become "matches" before comparing, so stricter("bogus",
        // "anyone") returns "matches".
        val x = if (a != null && rank.containsKey(a)) a else "matches"
        val y = if (b != null && rank.containsKey(b)) b else "matches"
        // On a tie x is returned, which then equals y anyway; stricter("anyone", "nobody") returns
        // "nobody".
        return if (rank.getValue(x) >= rank.getValue(y)) x else y
    }

    /**
     * A match may pick any price; a non-match only gets gifts below bigGiftHearts, so with a
     * threshold of 300 a price of 299 passes and 300 fails.
     */
    fun pickable(price: Int, matched: Boolean, bigGiftHearts: Int): Boolean = matched || price < bigGiftHearts

    /**
     * A negative balance blocks every purchase, even a price of 0; otherwise the balance must
     * reach the price or more.
     */
    fun canAfford(balance: Int, price: Int): Boolean = balance >= 0 && balance >= price

    // ---- Wording for the receiving side ------------------------------------

    fun withArticle(giftName: String): String {
        // Trimmed first so leading spaces don't decide the article and a whitespace-only name
        // counts as empty.
        val g = giftName.trim()
        if (g.isEmpty()) return "a gift"
        val lower = g.lowercase(Locale.ROOT)
        // A name ending in a single s is treated as plural and gets no article ("Roses"), while a
        // double s does not count ("a Glass").
        if (lower.endsWith("s") && !lower.endsWith("ss")) return g
        // The article follows the first letter only: "Orchid" gives "an Orchid", "Teddy Bear"
        // gives "a Teddy Bear".
        return (if ("aeio".contains(g[0].lowercaseChar())) "an " else "a ") + g
    }

    /**
     * A deleted sender or a blank name both read as a deleted account, so a deleted sender's name
     * is never shown.
     */
    fun receivedText(fromName: String, giftName: String, fromDeleted: Boolean): String =
        "${if (fromDeleted || fromName.isBlank()) "A deleted account" else fromName} " +
            "sent you ${withArticle(giftName)} (a gift picture)"

    /**
     * adult only changes the wording to call the gift free.
     */
    fun sendTitle(toName: String, adult: Boolean): String =
        if (adult) "Send $toName a free gift" else "Send $toName a gift"

    fun sendQuestion(giftName: String, toName: String): String = "Send $giftName to $toName?"

    fun sendButton(price: Int): String = "Send for ${count(price)}"

    /**
     * Subtracts without clamping, so a price above the balance shows a negative count, and -1
     * reads as "-1 heart".
     */
    fun leftAfter(balance: Int, price: Int): String = "You'll have ${count(balance - price)} left."

    fun sentText(toName: String, giftName: String): String = "Sent! $toName will see your $giftName."

    fun wentThrough(giftName: String, toName: String): String = "Your $giftName to $toName went through."

    fun notTakingGifts(name: String): String = "$name isn't taking gifts."

    fun matchesOnlyGifts(name: String): String = "$name only takes gifts from matches."

    /**
     * A count of 3 gives "×3".
     */
    fun wallCount(n: Int): String = "×$n"

    fun wallTitle(total: Int): String = "Gifts ($total)"

    // ---- Notes -------------------------------------------------------------

    const val NOTE_MAX = 60

    /** Turns line breaks into spaces and cuts the note to NOTE_MAX code points. */
    fun cleanNote(text: String): String {
        // Any run of line breaks, including \r\n and the Unicode line and paragraph separators,
        // becomes one space before the length is measured.
        val t = text.replace(Regex("[\\r\\n\\u2028\\u2029]+"), " ")
        // Counting code points instead of chars keeps an emoji made of a surrogate pair as one
        // unit, so the cut never splits it.
        val cps = t.codePoints().toArray()
        // Short enough text comes back with only the line breaks replaced; longer text is rebuilt
        // from its first NOTE_MAX code points.
        return if (cps.size <= NOTE_MAX) t else String(cps, 0, NOTE_MAX)
    }

    /**
     * Counts code points like cleanNote, so the shown length and the cut agree.
     */
    fun noteLength(text: String): Int = text.codePointCount(0, text.length)

    /** Money, payment-app and phone-number patterns a note may not contain. */
    private val NOTE_BLOCKLIST: List<Regex> = listOf(
        "\\$[a-z]", "cash ?app", "venmo", "paypal", "zelle", "apple ?pay",
        "google ?pay", "chime", "bitcoin|btc|crypto", "gift ?card", "sugar", "allowance",
        "pay ?pig", "onlyfans", "\\d{7,}",
    ).map { Regex(it, RegexOption.IGNORE_CASE) }

    /**
     * True when the raw note trips any blocklist pattern, or when seven or more digits run
     * together once separators are removed.
     */
    fun noteLooksBad(note: String): Boolean {
        // Spaces, parentheses, periods and hyphens are stripped first, so a
        // phone number written with separators still counts as seven digits in a row.
        val digits = note.replace(Regex("[\\s().-]"), "")
        // The blocklist runs on the original note, ignoring case; its own digit pattern only
        // catches unbroken runs.
        if (NOTE_BLOCKLIST.any { it.containsMatchIn(note) }) return true
        // "(555) 123 4567" strips to ten digits in a row and is flagged here even though no
        // blocklist pattern matched it.
        return Regex("\\d{7,}").containsMatchIn(digits)
    }

    // ---- Free-gift daily cap -------------------------------------------------

    const val DAY_MS = 86_400_000L

    /**
     * floorDiv rounds toward negative infinity, so -1 ms falls on day -1 instead of sharing day 0
     * with 0 ms; days are counted in UTC from the epoch.
     */
    fun dayIndex(ms: Long): Long = Math.floorDiv(ms, DAY_MS)

    /** Compares the stored day and today as numbers; day 0 is a real day. */
    fun freeLeft(storedDay: Long?, used: Int, nowMillis: Long, perDay: Int): Int {
        val today = dayIndex(nowMillis)
        // The used count applies only when it was stored for today; a null or older day restores
        // the full allowance. With perDay 3: today with 2 used gives 1, an older day gives 3, and
        // 5 used today gives 0.
        return max(0, perDay - if (storedDay != null && storedDay == today) used else 0)
    }

    /**
     * Start of the next UTC day; for 0 ms that is 86,400,000 ms.
     */
    fun nextResetMillis(nowMillis: Long): Long = (dayIndex(nowMillis) + 1) * DAY_MS

    fun clockText(millis: Long, zone: TimeZone = TimeZone.getDefault()): String {
        // A new formatter per call, with its zone set so the time reads on the viewer's clock; for
        // the reset at 0 ms in UTC it shows "12:00 AM".
        val f = SimpleDateFormat("h:mm a", Locale.US).apply { timeZone = zone }
        return f.format(Date(millis))
    }

    fun freeLeftLine(left: Int, nowMillis: Long, zone: TimeZone = TimeZone.getDefault()): String {
        // The reset is UTC midnight, so in other zones the time shown is that instant's local
        // time, not local midnight.
        val at = clockText(nextResetMillis(nowMillis), zone)
        // 0 has its own sentence and 1 is singular; any other value, negatives included, uses the
        // plural form.
        return when (left) {
            0 -> "You've used today's free gifts. New ones at $at."
            1 -> "1 free gift left today. New ones at $at."
            else -> "$left free gifts left today. New ones at $at."
        }
    }

    fun freeConfirmLine(leftNow: Int): String {
        // Clamped so that 0 left now still reads 0 instead of -1; freeConfirmLine(3) gives "Free -
        // 2 left today after this".
        val after = max(0, leftNow - 1)
        return "Free - $after left today after this"
    }

    // ---- VIP cancel window ------------------------------------------------

    fun inCancelWindow(boughtAtMillis: Long, nowMillis: Long): Boolean =
        nowMillis < BusinessDays.vipCancelByMillis(boughtAtMillis)

    // ---- Server codes -----------------------------------------------------

    /** The sentence for a server code; unknown codes fall back to [fallback], then a generic line. */
    fun sentence(
        code: String?,
        extra: Map<String, Any?> = emptyMap(),
        fallback: String? = null,
        zone: TimeZone = TimeZone.getDefault(),
    ): String {
        // Reads a numeric extra as Long; a missing key or a non-number, such as a numeric string,
        // gives null, and the code then uses its plain sentence.
        fun int(key: String): Long? = (extra[key] as? Number)?.toLong()

        // Each listed code maps to a sentence and anything else to null; some read extras:
        // "price_changed" uses hearts, "not_enough" uses need, "cooldown" passes until as millis
        // to Vip.dateText, "big_matches_only" defaults to 300, "limit" picks by which, and
        // "bad_item" checks retired == true.
        val text = when (code) {
            "no_account" -> "Finish signing up first."
            "price_changed" -> int("hearts")?.let { "This now costs ${count(it.toInt())}. Please update the app." }
                ?: "The price changed. Please update the app."
            "matches_only" -> "They only take gifts from their matches."
            "not_enough" -> int("need")?.let { needText(it.toInt()) } ?: "You need more hearts."
            "have_spot" -> "You already have a VIP spot."
            "closed" -> "This account was deleted."
            "no_profile" -> "Make your profile first."
            "not_visible" -> "Turn on \"Show me to people nearby\" first."
            "not_set_up" -> "Hearts aren't set up yet."
            "too_late" -> TOO_LATE
            "too_many" -> "You can show up to 3 pets and presents at a time."
            "not_yours_gift" -> "You can only hide gifts sent to you."
            "misconfigured" -> "Hearts are having a problem. Please try later."
            "refunded" -> "This purchase was refunded, so it can't add hearts."
            "pending" -> "Your payment is still pending. Your hearts arrive when it goes through."
            "already_used" -> "This purchase has already been used."
            "cooldown" -> int("until")?.let {
                "You cancelled a VIP spot recently. You can get one again on ${Vip.dateText(it, zone)}."
            } ?: "You cancelled a VIP spot recently."
            "no_account_id" ->
                "This purchase wasn't made in the app, so we can't tell which account it's for. " +
                    "Google Play will refund it within 3 days. Please buy hearts inside the app."
            "shop_off" -> "The shop is closed right now. What you own stays yours, and you can still wear it."
            "bad_product" -> "That purchase couldn't be checked."
            "owned_changed" -> "What you own just changed. Please check the price and try again."
            "off" -> PAUSED
            "busy" -> "Busy, please try again."
            "rate" -> "That's a lot of tries. Please wait a minute."
            "not_your_gift" -> "You can only hide gifts sent to you."
            "limit" -> when (extra["which"]) {
                "hearts_day" -> "That's the most hearts you can spend on gifts today."
                "pair", "hearts_pair" -> "You've sent this person enough gifts for today."
                "free_day" -> "You've used today's free gifts."
                else -> "That's all the gifts you can send today."
            }
            "owned" -> "You already have this."
            "taken" -> "Someone just took this spot. No hearts were spent."
            "cancelled" -> "This purchase was cancelled."
            "test_purchase" -> "Test purchase: no hearts added."
            "big_matches_only" -> "Gifts of ${int("hearts") ?: 300L} hearts or more can only go to your matches."
            "negative" -> NEGATIVE_TEXT
            "cant_send" -> "You can't send gifts to this person."
            "not_found" -> "That gift isn't there any more."
            "not_owned" -> "You don't have that one yet."
            "not_yours" ->
                "This purchase belongs to another MingleMoon account. Sign in with that account to get the hearts."
            "note_matches_only" -> "You can add a note only for your matches."
            "bad_token" -> "That purchase couldn't be checked."
            "sign_in" -> "Your sign-in expired. Sign in again, then try again."
            "no_spot" -> "You don't have a VIP spot to cancel."
            "bad_gift" -> "That gift isn't available."
            "bad_item" -> if (extra["retired"] == true) "That isn't in the shop any more." else "That isn't in the shop."
            "bad_note" -> "Notes can't mention money, payment apps or phone numbers."
            else -> null
        }
        // Resolution order: a known code, then a non-blank fallback, then the generic line; a null
        // code goes straight to the fallback.
        return text ?: fallback?.takeIf { it.isNotBlank() } ?: "Something went wrong. Please try again."
    }

    // ---- Ledger ------------------------------------------------------------

    data class LedgerEntry(
        val id: String,
        val type: String,
        val delta: Int,
        val atMillis: Long,
        val orderId: String? = null,
        val giftId: String? = null,
        val toName: String? = null,
        val rank: Int? = null,
        val why: String? = null,
        val item: String? = null,
        val from: String? = null,
        val paid: Int? = null,
        val cat: String? = null,
        val place: Int? = null,
    )

    /** One ledger row as text: "+100 - bought (order GPA.1)". Shop rows are worded by ProfileShop. */
    fun historyText(e: LedgerEntry, giftName: (String) -> String): String {
        /**
         * Negative deltas already carry their minus from the formatter and zero gets no sign: 100
         * gives "+100", -1000 gives "-1,000", 0 gives "0".
         */
        val sign = (if (e.delta > 0) "+" else "") +
            NumberFormat.getIntegerInstance(Locale.US).format(e.delta)
        /**
         * Rows without a rank fall back to the plain word VIP.
         */
        val badge = e.rank?.let { Vip.badge(it) } ?: "VIP"
        /**
         * ProfileShop gets the first say for each row; only when it returns null does the type
         * switch below word the row, and an unrecognized type reads "changed".
         */
        val what = ProfileShop.historyWhat(e.type, e.item, e.from, giftName) ?: when (e.type) {
            "vip" -> badge
            "gift" -> "${giftName(e.giftId ?: "")}${e.toName?.let { n -> if (n.isNotBlank()) " to $n" else "" } ?: ""}"
            "buy" -> "bought" + (e.orderId?.takeIf { it.isNotBlank() }?.let { " (order $it)" } ?: "")
            "clawback" -> "taken back after a refund"
            "old_debt" -> "owed from a deleted account (a refunded purchase)"
            "vip_refund" -> badge + when (e.why) {
                "refund" -> " ended after a refund (unused days back)"
                "admin" -> " ended, hearts back"
                else -> " cancelled"
            }
            "welcome" -> "welcome hearts"
            "contest" -> Contests.historyWhat(e.cat, e.place)
            "admin_grant" -> "added by MingleMoon"
            "admin_revoke" -> "taken back by MingleMoon"
            else -> "changed"
        }
        /**
         * Gift rows add " to" and the name only for a non-blank toName, and a null giftId is
         * passed to giftName as an empty string.
         */
        return "$sign - $what"
    }

    fun clawbackNotice(hearts: Int, orderId: String?): String {
        // abs because clawback deltas are negative in the ledger; -100 still reads "100 hearts".
        val amount = count(abs(hearts))
        // A null or blank order id drops the order number, leaving the sentence ending at "your
        // order.".
        val order = if (orderId.isNullOrBlank()) "" else " $orderId"
        return "We took back $amount because Google Play refunded your order$order. " +
            "Think this is a mistake? Email $EMAIL."
    }

    /** Refund rows newer than [seenMillis], oldest first. */
    fun unseenRefunds(entries: List<LedgerEntry>, seenMillis: Long): List<LedgerEntry> =
        entries
            .filter { e ->
                e.atMillis > seenMillis && (
                    e.type == "clawback" ||
                        (e.type == "vip_refund" && e.why == "refund") ||
                        (e.type == "shop_refund" && e.why == "refund"))
            }
            .sortedBy { it.atMillis }

    /** The clawbacks, the ended spot and the shop refunds in one notice; null when there is nothing. */
    fun refundNotice(entries: List<LedgerEntry>, giftName: (String) -> String = { "" }): String? {
        if (entries.isEmpty()) return null
        // Paragraphs keep a fixed order: one per clawback, then a single VIP paragraph, then one
        // per shop refund, then the final-sale note.
        val parts = entries.filter { it.type == "clawback" }
            .map { clawbackNotice(it.delta, it.orderId) }
            .toMutableList()
        // Added once however many vip_refund rows there are, and for any why value, since this
        // check looks only at the type.
        if (entries.any { it.type == "vip_refund" }) parts.add(VIP_ENDED_BY_REFUND)
        parts.addAll(
            entries
                .filter { it.type == "shop_refund" }
                .map { ProfileShop.refundNotice(it.item, it.delta, it.paid, giftName) },
        )
        // Always appended, so a non-empty list never yields null even when no row type matched.
        parts.add("$ALL_SALES_FINAL $REFUNDED_HEARTS_TAKEN_BACK")
        // Paragraphs are separated by a blank line.
        return parts.joinToString("\n\n")
    }

    fun deleteWarning(balance: Int?, shopItems: Int = 0): String {
        // A null balance leaves hearts out and zero shop items leave the items out; a zero balance
        // still shows as "0 hearts".
        val parts = listOfNotNull(
            balance?.let { count(it) },
            if (shopItems > 0) ProfileShop.thingsText(shopItems) else null,
        )
        // With both parts, e.g. balance 340 and 3 items, they join as "340 hearts and" followed by
        // ProfileShop's wording for the items.
        return "You have ${parts.joinToString(" and ")}. Deleting your account deletes them. $ALL_SALES_FINAL"
    }

    /** The warning after someone was banned for asking for money. */
    fun safetyNotice(bannedName: String): String {
        // A blank name falls back to a generic subject instead of leaving a gap at the start of
        // the sentence.
        val who = if (bannedName.isBlank()) "Someone you talked to" else bannedName
        return "$who was removed for asking people for money. Never send money or gift cards to " +
            "someone you met here. If you sent money, contact your bank or card company and report " +
            "it at reportfraud.ftc.gov. More safety tips: $SAFETY_URL"
    }

    /** SHA-256 of the uid with a fixed prefix, as lowercase hex. */
    fun obfuscatedAccountId(uid: String): String {
        // The uid is prefixed before hashing, so the result differs from a bare SHA-256 of the
        // uid, and the same uid always gives the same id; toByteArray encodes as UTF-8.
        val digest = MessageDigest.getInstance("SHA-256")
            .digest("fensalia-dating:$uid".toByteArray())
        // Each of the 32 digest bytes becomes two lowercase hex digits, 64 characters in all; %02x
        // prints a negative Byte as its unsigned value, so no masking is needed.
        return digest.joinToString("") { "%02x".format(it) }
    }

    /** A random 24-character key. */
    private const val KEY_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"
    /**
     * One SecureRandom shared by every newKey call.
     */
    private val random = SecureRandom()
    /**
     * 24 independent picks from the 62 letters and digits of KEY_CHARS.
     */
    fun newKey(): String = (1..24).map { KEY_CHARS[random.nextInt(KEY_CHARS.length)] }.joinToString("")
    /**
     * Accepts 16 to 40 letters, digits, underscores or hyphens, so every newKey result passes.
     */
    fun isKey(s: String): Boolean = Regex("^[A-Za-z0-9_-]{16,40}$").matches(s)

    // ---- Fixed text ------------------------------------------------------------

    const val EMAIL = "help@hearts-support.example"

    /**
     * Reused inside the buy sheet, refund notice, delete warning and both what-are-hearts texts,
     * so changing it changes all of them.
     */
    const val ALL_SALES_FINAL =
        "All sales are final. No refunds, except where the law or Google Play's own refund policy requires it."
    /**
     * Shown on the buy sheet and at the end of every refund notice.
     */
    const val REFUNDED_HEARTS_TAKEN_BACK =
        "If a purchase is refunded or charged back, the hearts it added are taken back, even if that puts your balance below zero."
    const val PAUSED = "Gifts and VIP spots are paused right now. Your hearts are safe."
    const val PAUSED_ADULT = "Gifts are paused right now."
    const val PENDING_TEXT =
        "Your payment is pending. We'll add your hearts as soon as Google Play says it went through."
    const val PLAY_ERROR = "Google Play couldn't finish that. Nothing was charged."
    const val NETWORK = "Couldn't connect. Check your internet connection and try again."
    const val UNSURE =
        "Couldn't connect, so we don't know yet if that went through. We'll check the next time you open the app. Nothing is ever charged twice."
    const val WHAT_ARE_HEARTS_NO_SHOP =
        "Hearts let you send gifts and get a VIP spot. $1 = 10 hearts. The price of every " +
            "gift and spot is shown in hearts and dollars. Gifts are pictures, just for fun: " +
            "the person gets the picture, not money or hearts. Saying you're Interested is " +
            "always free. $ALL_SALES_FINAL"
    const val COMING_SOON = "Hearts are coming soon."
    const val COMING_SOON_BUTTON = "Hearts are coming soon"
    const val WHAT_ARE_HEARTS =
        "Hearts let you send gifts, get a VIP spot, and dress up your profile with borders, " +
            "name colors, pets and presents. $1 = 10 hearts. The price of everything is shown " +
            "in hearts and dollars. Gifts are pictures, just for fun: the person gets the " +
            "picture, not money or hearts. Saying you're Interested is always free. $ALL_SALES_FINAL"

    /** Shown when your balance is below zero. */
    const val NEGATIVE_TEXT =
        "Your hearts balance is below zero because a purchase was refunded. You can use hearts " +
            "again once it's above zero."

    const val TOO_LATE =
        "VIP spots can be cancelled for hearts back only within 3 business days of buying them."

    const val VIP_ENDED_BY_REFUND =
        "Your VIP spot ended because the order that paid for it was refunded. " +
            "The days you hadn't used yet came back as hearts, up to what you owed."

    const val NOTES_FOR_MATCHES = "Notes are for matches only."
    const val NOTE_HINT = "Add a short note (optional)"
    const val MATCHES_ONLY_TILE = "Matches only"

    const val INBOX_HEADER = "Gifts are pictures. Nobody can send you money in MingleMoon."
    const val SAFETY_URL = "https://app-site.example/privacy.html#safety"

    const val RIGHTS_URL = "https://app-site.example/dating-rights.html"

    /** Words that must not appear in heart wording. */
    val BANNED = listOf(
        "gift card", "withdraw", "cash out", "earn", "redeem",
        "coins", "owe you", "mystery", "random", "♥",
    )

    /** The banned words in [text], ignoring the allowed phrases that deny cashing out. */
    fun bannedWordsIn(text: String): List<String> {
        // Lowercased first, then the allowed denials are cut out so their "cash out" and "gift
        // card" don't count; "can't be cashed out" vanishes, but "can cash out" still matches.
        val t = text.lowercase()
            .replace("can't be cashed out", "")
            .replace("cannot be cashed out", "")
            .replace("never send money or gift cards", "")
        // Most words match as plain substrings; "earn" needs word boundaries, so "learn" passes
        // while "earned" is caught, and the "cash out" pattern also catches "cashed out".
        return BANNED.filter { w ->
            when (w) {
                "earn" -> Regex("\\bearn(s|ed|ing)?\\b").containsMatchIn(t)
                "cash out" -> Regex("cash(ed)? out").containsMatchIn(t)
                else -> t.contains(w)
            }
        }
    }

    /** Every fixed text hearts can show, with sample values filled in. */
    fun allFixedTexts(): List<String> {
        // Fixed sample inputs run each builder once; the UTC zones pin the clock and end-date
        // texts, and 30 × DAY_MS gives the VIP spot a 30-day end.
        val immediate = listOf(
            WHAT_ARE_HEARTS, WHAT_ARE_HEARTS_NO_SHOP, COMING_SOON, COMING_SOON_BUTTON,
            PAUSED, PENDING_TEXT, PLAY_ERROR, NETWORK, UNSURE,
            "Welcome! You got 50 hearts. See them on the Me tab under Hearts.", "welcome hearts",
            NOTES_FOR_MATCHES, NOTE_HINT, MATCHES_ONLY_TILE, INBOX_HEADER, UNKNOWN_GIFT,
            NEGATIVE_TEXT, ALL_SALES_FINAL, REFUNDED_HEARTS_TAKEN_BACK, TOO_LATE,
            VIP_ENDED_BY_REFUND, giftSmallPrint("Maria"),
            deleteWarning(340),
            safetyNotice("Sam"),
            clawbackNotice(100, "GPA.1"),
            refundNotice(listOf(LedgerEntry("x", "clawback", -100, 1, orderId = "GPA.1")))!!,
            boughtText(100, 340, 0), boughtText(100, 0, 100), termsCopyText(),
            notEnoughText(20, 40),
            freeLeftLine(2, 0, TimeZone.getTimeZone("UTC")),
            freeConfirmLine(3),
            vipConfirmText(1, 30 * DAY_MS, TimeZone.getTimeZone("UTC")),
            vipBuyButton(1),
            vipCancelButton(200),
            vipCancelUntilText(0),
            vipCancelConfirmText(1, 200),
        )
        // The seller fields are non-blank so buySheet returns a sheet here, and balance -100 makes
        // negativeLine non-null for the !! below.
        val sheet = buySheet(
            PACKS[0], "$10.00", "Seller", "1 Main St", -100,
        )!!
        // Title, final-sale line, go label and negative line are added to the sheet's lines;
        // cancel is left out.
        val sheetTexts = sheet.lines + sheet.title + sheet.finalSale + sheet.go + sheet.negativeLine!!
        // Each code is worded without extras, so codes that read an extra, such as cooldown
        // without until, contribute their plain sentence.
        val sentences = listOf(
            "not_set_up", "misconfigured", "busy", "rate", "no_account", "off", "closed",
            "not_enough", "negative", "price_changed", "cant_send", "matches_only",
            "big_matches_only", "note_matches_only", "limit", "bad_note", "bad_gift", "taken",
            "have_spot", "cooldown", "too_late", "no_spot", "not_visible", "not_yours",
            "no_account_id", "bad_token", "bad_product", "already_used", "test_purchase",
            "refunded", "cancelled", "pending", "not_found", "sign_in",
        ).let { codes -> codes.map { c -> sentence(c) } }
        // SHOP_CODES is declared further down, but it is read only when this function runs after
        // initialization, so it is ready; the extra samples cover a retired bad_item, delete
        // warnings with items, and a shop refund and history row.
        return (
            immediate + sheetTexts + sentences + SHOP_CODES.map { c -> sentence(c) } +
                sentence("bad_item", mapOf("retired" to true)) +
                listOf(
                    deleteWarning(340, 3),
                    deleteWarning(null, 1),
                    deleteWarning(0, 2),
                    refundNotice(
                        listOf(
                            LedgerEntry("y", "shop_refund", 1000, 1, why = "refund", item = "border_queen"),
                        ),
                    )!!,
                    historyText(
                        LedgerEntry(
                            "s", "shop", -1000, 1, item = "border_queen", from = "princess",
                        ),
                    ) { "A Body Pillow Gift" },
                    historyText(
                        LedgerEntry("r", "shop_refund", 250, 1, why = "refund", item = "pet_fox"),
                    ) { "A Daily Gift" },
                ) +
                ProfileShop.allFixedTexts()
            )
    }

    // ---- Shop ----------------------------------------------------------------

    /** Shop codes the server can send back. */
    val SHOP_CODES = listOf(
        "shop_off", "owned", "owned_changed", "not_owned", "bad_item", "no_profile", "too_many",
    )
}
