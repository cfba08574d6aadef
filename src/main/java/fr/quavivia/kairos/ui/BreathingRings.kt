package fr.quavivia.kairos.ui

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.drawscope.Stroke
import fr.quavivia.kairos.ui.mascot.rememberAnimationsEnabled

/** Anneaux concentriques qui respirent (volet de détail vide) ; immobiles sans animations système. */
@Composable
fun BreathingRings(modifier: Modifier = Modifier) {
    val color = MaterialTheme.colorScheme.primary
    val breath = if (rememberAnimationsEnabled()) {
        rememberInfiniteTransition(label = "rings").animateFloat(
            0.85f, 1f, infiniteRepeatable(tween(2400, easing = LinearEasing), RepeatMode.Reverse), label = "breath"
        ).value
    } else 1f
    Canvas(modifier) {
        for (i in 1..3) {
            drawCircle(color.copy(alpha = 0.6f / i), radius = size.minDimension / 2 * breath * i / 3,
                style = Stroke(width = size.minDimension / 40))
        }
    }
}
