package fr.quavivia.kairos.ui.mascot

import android.graphics.Bitmap
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Canvas
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.graphics.drawscope.CanvasDrawScope
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection
import fr.quavivia.kairos.domain.Mood
import fr.quavivia.kairos.domain.Season

/**
 * Renders a still mascot frame to an [android.graphics.Bitmap] at exactly
 * [sizePx]² — the bridge from the Compose drawer ([MascotDrawing]) to a
 * plain Bitmap.
 */
object MascotBitmap {

    /**
     * mood may be null; it is passed unchanged to drawMascot.
     */
    fun render(
        mood: Mood?,
        season: Season,
        sizePx: Int,
        /** Whether the background tile is drawn behind the mascot. */
        withTile: Boolean = true,
    ): Bitmap {
        // The bitmap and the draw size are both sizePx square, so the drawing fills the frame
        // exactly.
        val imageBitmap = ImageBitmap(sizePx, sizePx)
        val drawScope = CanvasDrawScope()
        // Density 1: one dp per pixel.
        drawScope.draw(
            Density(density = 1f),
            LayoutDirection.Ltr,
            Canvas(imageBitmap),
            Size(sizePx.toFloat(), sizePx.toFloat()),
        ) {
            with(MascotDrawing) { drawMascot(mood, season, withTile) }
        }
        // The returned Bitmap is the one backing imageBitmap, holding the drawn frame.
        return imageBitmap.asAndroidBitmap()
    }
}
