/*
 * BotNote round trips: a note made from a BotResult must read back equal to itself from JSON. A
 * failed scan keeps its error, and notes that don't fit together are rejected. A note that is over
 * the line can only be made when someone was asked.
 */
package com.fensalia.core.util

import com.fensalia.core.media.BotResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class BotNoteTest {
    private val scores = NudityScores.of(floatArrayOf(0.1f, 0.05f, 0.8f, 0.02f, 0.03f))

    @Test
    fun aNoteReadsBackAsWritten() {
        val note = BotResult(scores, 3, "", tag = "t").note(asked = false)
        assertEquals(note, BotNote.fromJson(note.toJson()))
        assertFalse(note.ask)
    }

    @Test
    fun aFailedScanNeverReadsAsAPass() {
        val failed = BotResult(null, 0, "decode", tag = "t").note(asked = false)
        assertEquals("decode", failed.err)
        assertEquals(failed, BotNote.fromJson(failed.toJson()))
        // An error with views, or ask differing from over, is not a note this reader takes.
        assertNull(BotNote.parse(failed.copy(views = 2).toMap()))
        assertNull(BotNote.parse(failed.copy(ask = true).toMap()))
        assertNull(BotNote.fromJson("{}"))
    }

    @Test
    fun anOverNoteNeedsAPersonAsked() {
        val over = BotResult(scores, 1, "", tag = "t", forced = true)
        assertTrue(over.note(asked = true).over)
        // note(asked = false) throws for a forced result.
        assertTrue(runCatching { over.note(asked = false) }.isFailure)
    }
}
