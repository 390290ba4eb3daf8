/*
 * Holds per-edition lounge switches and daily limits, either parsed from a loosely typed map or
 * taken as the all-default CLOSED value. The edition accessors each map an edition string to one
 * flag. In parsing, a missing key, a wrong type or an out-of-range number yields that field's
 * default.
 */
package com.fensalia.core.util

data class LoungeConfig(
    val exists: Boolean = false,
    val playOn: Boolean = false,
    val adultOn: Boolean = false,
    val playPicsOn: Boolean = false,
    val adultGatesPassed: Boolean = false,
    val mingleOn: Boolean = false,
    val minglePicsOn: Boolean = false,
    val roomPostsPerDay: Int = 500,
    val roomPicsPerDay: Int = 150,
    val listenLive: Boolean = true,
    val minPostVersionCode: Int = 0,
    val playDiscOn: Boolean = false,
    val mingleDiscOn: Boolean = false,
    val adultDiscOn: Boolean = false,
    val discRepliesPerDay: Int = 1000,
    val minDiscVersionCode: Int = 10,
) {
    fun open(ed: String): Boolean = when (ed) {
        "adult" -> adultOn
        "mingle" -> mingleOn
        else -> playOn
    }

    fun discOn(ed: String): Boolean = when (ed) {
        "adult" -> adultDiscOn
        "mingle" -> mingleDiscOn
        else -> playDiscOn
    }

    /**
     * Unlike open and discOn, an unknown edition such as "x" falls to the adult rule here, needing
     * adultGatesPassed and age18, not to play.
     */
    fun picsOn(ed: String, checkAvailable: Boolean, age18: Boolean): Boolean = when (ed) {
        "play" -> playPicsOn && checkAvailable
        "mingle" -> minglePicsOn
        else -> adultGatesPassed && age18
    }

    companion object {
        /**
         * exists stays false here, while parse sets it true, so callers can tell a missing config
         * from a parsed one.
         */
        val CLOSED = LoungeConfig()

        fun parse(data: Map<String, Any?>?): LoungeConfig = if (data == null) CLOSED else LoungeConfig(
            exists = true,
            playOn = parseBool(data, "playOn", false),
            adultOn = parseBool(data, "adultOn", false),
            playPicsOn = parseBool(data, "playPicsOn", false),
            adultGatesPassed = parseBool(data, "adultGatesPassed", false),
            mingleOn = parseBool(data, "mingleOn", false),
            minglePicsOn = parseBool(data, "minglePicsOn", false),
            roomPostsPerDay = parseInt(data, "roomPostsPerDay", 500, 0..100_000),
            roomPicsPerDay = parseInt(data, "roomPicsPerDay", 150, 0..100_000),
            listenLive = parseBool(data, "listenLive", true),
            minPostVersionCode = parseInt(data, "minPostVersionCode", 0, 0..Int.MAX_VALUE),
            playDiscOn = parseBool(data, "playDiscOn", false),
            mingleDiscOn = parseBool(data, "mingleDiscOn", false),
            adultDiscOn = parseBool(data, "adultDiscOn", false),
            discRepliesPerDay = parseInt(data, "discRepliesPerDay", 1000, 0..100_000),
            minDiscVersionCode = parseInt(data, "minDiscVersionCode", 10, 0..Int.MAX_VALUE),
        )

        /**
         * Only a real Boolean counts; a string "true" or a number 1 yields the default.
         */
        private fun parseBool(m: Map<String, Any?>, k: String, default: Boolean): Boolean =
            (m[k] as? Boolean) ?: default

        /**
         * Widening to Long before the range check avoids wrapping: 3.9 becomes 3 and passes, while
         * 5_000_000_000 or -1 fails 0..100_000 and gives the default.
         */
        private fun parseInt(m: Map<String, Any?>, k: String, default: Int, range: IntRange): Int =
            (m[k] as? Number)?.toLong()?.takeIf { it in range.first.toLong()..range.last.toLong() }?.toInt() ?: default
    }
}
