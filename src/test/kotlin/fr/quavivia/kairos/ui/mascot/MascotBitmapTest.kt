/*
 * Renders the mascot with MascotBitmap.render at 96 pixels and checks its pixels. Every mood, and
 * no mood, must cover more than half the square in several colours, and SERENE must differ from
 * FURIOUS. Without its tile, the top-left corner stays transparent.
 */
package fr.quavivia.kairos.ui.mascot

import android.graphics.Color
import fr.quavivia.kairos.domain.Mood
import fr.quavivia.kairos.domain.Season
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MascotBitmapTest {
    /**
     * Asserts the 96 × 96 size, then copies the pixels row by row with a stride of 96.
     */
    private fun pixels(mood: Mood?, season: Season = Season.BASE, withTile: Boolean = true): IntArray {
        val b = MascotBitmap.render(mood, season, 96, withTile)
        assertEquals(96, b.width)
        assertEquals(96, b.height)
        return IntArray(96 * 96).also { b.getPixels(it, 0, 96, 0, 0, 96, 96) }
    }

    @Test
    fun everyMoodDrawsItsOwnFace() {
        // null is added to the moods, so the face drawn without a mood is checked too.
        val frames = (Mood.entries + null).associateWith { pixels(it) }
        frames.forEach { (mood, px) ->
            assertTrue("$mood: drawn", px.count { Color.alpha(it) > 0 } > 96 * 96 / 2)
            assertTrue("$mood: more than one colour", px.toSet().size > 3)
        }
        // a mood changes the face: SERENE and FURIOUS are not the same picture
        assertTrue(!frames[Mood.SERENE].contentEquals(frames[Mood.FURIOUS]))
    }

    @Test
    fun withoutTileTheCornersStayClear() {
        val px = pixels(Mood.SERENE, Season.DECEMBER, withTile = false)
        // px[0] is the top-left corner, which the tile would otherwise cover.
        assertEquals(0, Color.alpha(px[0]))
        assertTrue(px.any { Color.alpha(it) > 0 })
    }
}
