/*
 * Robolectric tests of review filing limits and the picture bot. The first test files
 * ReviewCounter.PER_DAY keys, expects the next one to fail with TOO_MANY, and reads every filed
 * key back as a pending photo. The second builds a BotEngine over a fake image type whose crops
 * keep their origin, so the scorer can rate only crops off the top and left edges as unsafe. It
 * checks that one bad view makes the still over the default config, and that a long thin shape
 * gives err "shape" and no scores.
 */
package com.fensalia.core.media

import com.fensalia.core.data.AccountRepository
import com.fensalia.core.util.BotConfig
import com.fensalia.core.util.NudityScores
import com.fensalia.resetBackend
import com.fensalia.signIn
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MediaRulesTest {
    @Before
    fun reset() = resetBackend()

    @Test
    fun thirtyFilingsADayThenRefusedAndEachReadsBack() = runBlocking {
        val uid = signIn("al")
        AccountRepository().create(uid, 1990, 1)
        val review = ReviewRepository("m", "mingle")
        // Index 7, for example, gives the name k followed by twenty-two zeros and a 7.
        val keys = List(ReviewCounter.PER_DAY + 1) { "u/$uid/p/${"k%023d".format(it)}.jpg" }
        keys.take(ReviewCounter.PER_DAY).forEach { review.fileKey(it) }
        val refused = runCatching { review.fileKey(keys.last()) }.exceptionOrNull()
        assertEquals(ReviewCounter.TOO_MANY, refused?.message)
        val mine = review.mine()
        assertEquals(keys.take(ReviewCounter.PER_DAY).toSet(), mine.map { it.key }.toSet())
        assertTrue(mine.all { it.state == "pending" && it.kind == "photo" })
    }

    /** A picture of w×h "pixels" whose views score by where they sit: [hot] marks the quadrant that scores high. */
    private class Grid(val w: Int, val h: Int, val x: Int = 0, val y: Int = 0)

    private fun engine(hot: Boolean) = BotEngine(
        object : BotMedia<Grid> {
            /**
             * Each byte times 100 gives the size, so [8, 8] decodes to 800 by 800 and [1, 9] to
             * 100 by 900.
             */
            override fun decode(original: ByteArray) = Grid(original[0] * 100, original[1] * 100)
            override fun release(bitmap: Grid) {}
            override fun width(bitmap: Grid) = bitmap.w
            override fun height(bitmap: Grid) = bitmap.h
            /**
             * A crop keeps its left and top, which the scorer reads to tell views apart.
             */
            override fun crop(bitmap: Grid, bounds: LoungeImage.Rect) = Grid(bounds.width, bounds.height, bounds.left, bounds.top)
            /**
             * Returning false reports that there are no GIF or video frames.
             */
            override suspend fun gifFrames(original: ByteArray, each: suspend (Grid) -> Unit) = false
            override suspend fun videoFrames(original: ByteArray, each: suspend (Grid) -> Unit) = false
        },
        { g -> if (hot && g.x > 0 && g.y > 0) NudityScores(0f, 0f, 0.1f, 0.9f, 0f) else NudityScores.SAFE },
    )

    @Test
    fun theWorstViewDecidesAndABadShapeFails() = runBlocking {
        val square = byteArrayOf(8, 8)
        val calm = engine(hot = false).still(square, null)
        assertFalse(calm.over(BotConfig.DEFAULT))
        // Only the lower right quadrant scores high, and that is enough.
        val hot = engine(hot = true).still(square, null)
        // The hot view's 0.9 comes back as the porn score, so the still carries its worst view's
        // scores.
        assertEquals(0.9f, hot.scores!!.porn)
        assertTrue(hot.over(BotConfig.DEFAULT))
        // Too long and thin for a still: no scores, never over.
        val thin = engine(hot = true).still(byteArrayOf(1, 9), null)
        assertEquals("shape", thin.err)
        assertFalse(thin.over(BotConfig.DEFAULT))
    }
}
