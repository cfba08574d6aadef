/*
 * Draws a short burst of falling particles over its parent, with the shape and colours picked from
 * the season. CelebrationOverlay builds 70 particles from a Random seeded with trigger, so the
 * same trigger value always gives the same burst. A LaunchedEffect then updates elapsed seconds on
 * each frame until DURATION_S has passed. On each frame the Canvas works out every particle's
 * position, angle and alpha from elapsed, and drawParticle draws one shape per kind centred on
 * that point. Once running turns false, nothing is drawn until trigger changes.
 */
package fr.quavivia.kairos.ui.mascot

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.rotate
import fr.quavivia.kairos.domain.Season
import fr.quavivia.kairos.ui.theme.LocalSeason
import kotlin.math.sin
import kotlin.random.Random

/**
 * Length of the burst in seconds: the frame loop stops once elapsed passes this value, and the
 * fade reaches zero at this point.
 */
private const val DURATION_S = 3.2f

private enum class ParticleKind { CONFETTI, SNOW, LEAF, HEART, EGG, NOTE }

private data class Particle(
    val x: Float,          // 0..1 horizontal start
    val delay: Float,      // 0..0.6 start stagger
    val speed: Float,      // fall speed
    val drift: Float,      // sideways wobble amplitude factor
    val size: Float,
    val rotation: Float,
    val spin: Float,
    val color: Color,
)

/**
 * Seasons not listed here, SWISS among them, fall through to CONFETTI.
 */
private fun kindFor(season: Season): ParticleKind = when (season) {
    Season.DECEMBER -> ParticleKind.SNOW
    Season.OCTOBER, Season.NOVEMBER -> ParticleKind.LEAF
    Season.FEBRUARY -> ParticleKind.HEART
    Season.APRIL -> ParticleKind.EGG
    Season.JUNE -> ParticleKind.NOTE
    else -> ParticleKind.CONFETTI
}

private val confettiColors = listOf(
    Color(0xFFFF4B91), Color(0xFF3FD0FF), Color(0xFF58CC02),
    Color(0xFFFFC800), Color(0xFFFF8A1E), Color(0xFFCE82FF),
)

private val leafColors = listOf(Color(0xFFFF5A2A), Color(0xFFFFC800), Color(0xFFC8401A), Color(0xFFFF8A1E))

/**
 * Celebration particles in the current season's palette and symbol set.
 * Nothing is shown while `trigger` is 0; a change of `trigger` replays a fresh burst.
 */
@Composable
fun CelebrationOverlay(
    trigger: Int,
    modifier: Modifier = Modifier,
    season: Season = LocalSeason.current,
) {
    // When rememberAnimationsEnabled() returns false, the overlay is not drawn at all.
    if (trigger == 0 || !rememberAnimationsEnabled()) return
    val kind = kindFor(season)
    val particles = remember(trigger) {
        // The seed ties the burst to the trigger value, and remember(trigger) rebuilds the list
        // only when trigger changes.
        val rng = Random(trigger)
        List(70) {
            Particle(
                x = rng.nextFloat(),
                delay = rng.nextFloat() * 0.6f,
                speed = 0.35f + rng.nextFloat() * 0.45f,
                drift = rng.nextFloat() * 2f - 1f,
                size = 6f + rng.nextFloat() * 10f,
                rotation = rng.nextFloat() * 360f,
                spin = rng.nextFloat() * 720f - 360f,
                color = when (kind) {
                    ParticleKind.SNOW -> Color.White
                    ParticleKind.LEAF -> leafColors[rng.nextInt(leafColors.size)]
                    ParticleKind.HEART -> if (rng.nextBoolean()) Color(0xFFE0245E) else Color(0xFFFF86B4)
                    else -> when (season) {
                        Season.SWISS ->
                            if (rng.nextBoolean()) Color(0xFFE30A17) else Color.White
                        else ->
                            confettiColors[rng.nextInt(confettiColors.size)]
                    }
                },
            )
        }
    }
    // Both states are keyed on trigger, so a new trigger resets the clock and starts the loop
    // again.
    var elapsed by remember(trigger) { mutableFloatStateOf(0f) }
    var running by remember(trigger) { mutableStateOf(true) }
    LaunchedEffect(trigger) {
        // The timestamp of the first frame becomes the origin, so elapsed starts near zero
        // whatever the frame clock reads.
        val start = withFrameNanos { it }
        while (running) {
            withFrameNanos { now ->
                elapsed = (now - start) / 1_000_000_000f
                // For example, a frame at 3.25 s ends the loop, and the next recomposition returns
                // before the Canvas.
                if (elapsed > DURATION_S) running = false
            }
        }
    }
    if (!running) return
    Canvas(modifier.fillMaxSize()) {
        particles.forEach { p ->
            val t = (elapsed - p.delay * 1.2f)
            if (t < 0f) return@forEach
            // Particles start 30 px above the top and fall 0.9 × height × speed per second; with
            // speed 0.5, t = 2 and height 1000, y = 870.
            val y = -30f + p.speed * t * size.height * 0.9f
            if (y > size.height + 30f) return@forEach
            // The wobble swings up to 30·|drift| px, and drift also shifts its phase so particles
            // don't sway in step.
            val x = p.x * size.width + (sin(3f * t + p.drift * 5f) * 30f * p.drift)
            // The 1.5 factor keeps alpha at 1 until about 1.07 s and then fades it linearly; at
            // 2.4 s, (1 − 0.75) × 1.5 = 0.375.
            val alpha = (1f - (elapsed / DURATION_S)).coerceIn(0f, 1f) * 1.5f
            drawParticle(kind, Offset(x, y), p, p.rotation + p.spin * t, alpha.coerceAtMost(1f))
        }
    }
}

private fun DrawScope.drawParticle(
    kind: ParticleKind, at: Offset, p: Particle, angle: Float, alpha: Float,
) {
    // Base size 6..16 is scaled by screen density; size 10 at density 2.5 gives s = 10 px.
    val s = p.size * density / 2.5f
    when (kind) {
        ParticleKind.SNOW -> {
            // A slightly larger bluish disc 1.5 px lower sits behind the flake as a shadow.
            drawCircle(Color(0xFFBFD8EE), radius = s * 0.55f, center = at.copy(y = at.y + 1.5f), alpha = alpha)
            drawCircle(p.color, radius = s * 0.5f, center = at, alpha = alpha)
        }
        // The leaf is a lens 2s wide, made of two quadratic curves, and it turns by the full
        // angle.
        ParticleKind.LEAF -> rotate(angle, pivot = at) {
            val path = Path().apply {
                moveTo(at.x - s, at.y)
                quadraticTo(at.x, at.y - s * 0.8f, at.x + s, at.y)
                quadraticTo(at.x, at.y + s * 0.8f, at.x - s, at.y)
                close()
            }
            drawPath(path, p.color, alpha = alpha)
        }
        // The heart turns at one sixth of the spin, so it sways gently rather than tumbling.
        ParticleKind.HEART -> rotate(angle / 6f, pivot = at) {
            val path = Path().apply {
                moveTo(at.x, at.y + s * 0.6f)
                cubicTo(at.x - s, at.y - s * 0.1f, at.x - s * 0.5f, at.y - s * 0.85f, at.x, at.y - s * 0.3f)
                cubicTo(at.x + s * 0.5f, at.y - s * 0.85f, at.x + s, at.y - s * 0.1f, at.x, at.y + s * 0.6f)
                close()
            }
            drawPath(path, p.color, alpha = alpha)
        }
        ParticleKind.EGG -> rotate(angle / 4f, pivot = at) {
            drawOval(p.color, topLeft = Offset(at.x - s * 0.45f, at.y - s * 0.6f), size = Size(s * 0.9f, s * 1.2f), alpha = alpha)
        }
        // The note is drawn without rotation: an oval head with a stem 1.5s tall at its right
        // edge.
        ParticleKind.NOTE -> {
            drawOval(p.color, topLeft = Offset(at.x - s * 0.5f, at.y - s * 0.35f), size = Size(s, s * 0.7f), alpha = alpha)
            drawLine(p.color, Offset(at.x + s * 0.45f, at.y), Offset(at.x + s * 0.45f, at.y - s * 1.5f), strokeWidth = s * 0.22f, alpha = alpha)
        }
        // Confetti is a rounded strip 1.2s by 0.5s that spins by the full angle.
        ParticleKind.CONFETTI -> rotate(angle, pivot = at) {
            drawRoundRect(
                p.color,
                topLeft = Offset(at.x - s * 0.6f, at.y - s * 0.25f),
                size = Size(s * 1.2f, s * 0.5f),
                cornerRadius = CornerRadius(s * 0.25f),
                alpha = alpha,
            )
        }
    }
}
