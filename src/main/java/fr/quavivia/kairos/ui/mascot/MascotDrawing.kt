/*
 * Draws an animated hourglass mascot into a Compose DrawScope, with the mood look from MoodLooks
 * and the Season choosing every visual. drawMascot centres and scales a 172-unit logical square,
 * then paints back to front: glow halo, ground shadow, seasonal backdrop, optional melt puddle,
 * the body group (hourglass, face, seasonal costume) and finally the mood extras. Motion comes
 * only from MascotAnim: time feeds the phase and wave helpers that drive body bounce or squash,
 * sand beads, blinking eyes and extras, and level or blink adjust some of them. The shapes and the
 * costume offset are stateless per call, so each frame can be redrawn from scratch.
 */
package fr.quavivia.kairos.ui.mascot

import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.graphics.drawscope.scale
import androidx.compose.ui.graphics.drawscope.withTransform
import fr.quavivia.kairos.domain.Mood
import fr.quavivia.kairos.domain.Season
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.sin

/**
 * Vector mascot drawing for the Compose UI.
 *
 * The illustration is drawn in a logical square of [VIEW_UNITS] units centered
 * on the hourglass, then scaled to fit the drawing area.
 */
object MascotDrawing {

    /** Logical drawing area is a square of [VIEW_UNITS] units, centered at 0. */
    const val VIEW_UNITS = 172f
    private const val CENTER_Y = -8f

    /**
     * Fixed ink and cap colours; the mood-dependent colours come only from the look's color (halo,
     * ZZZ tint) and sand values.
     */
    private val INK = Color(0xFF2B2147)
    private val MOUTH = Color(0xFF4A2A10)
    private val WHITE = Color.White
    private val DARK = Color(0xFF1F1F1F)
    private val CAP_TOP = Color(0xFFB7A6FF)
    private val CAP_BOTTOM = Color(0xFF7B66D6)
    private val LID = Color(0xFFA291F0)

    /**
     * Uses the same Int-to-Color conversion that drawMascot applies to look.color for the halo and
     * extras.
     */
    fun moodColor(mood: Mood): Color = Color(MoodLooks.of(mood).color)

    /**
     * Linear per-channel blend from a (t = 0) to b (t = 1) with alpha forced to 1; for example
     * mix(sand, WHITE, 0.25f) moves each channel a quarter of the way to white. t is not clamped.
     */
    private fun mix(a: Color, b: Color, t: Float): Color = Color(
        a.red + (b.red - a.red) * t,
        a.green + (b.green - a.green) * t,
        a.blue + (b.blue - a.blue) * t,
        1f
    )

    // Animation phase in [0,1) for a given time and period.
    private fun phase(time: Float, period: Float, shift: Float = 0f): Float {
        // Fractional part of the cycle count, so the result stays in [0,1) even for negative time:
        // time 5.5, period 2 gives 2.75 and then 0.75; p = -0.25 gives 0.75. shift offsets several
        // animations that share one period.
        val p = time / period + shift
        return p - floor(p)
    }

    // Smooth breathing value in [0,1] (cosine ease).
    private fun wave(time: Float, period: Float, shift: Float = 0f): Float =
        0.5f - cos(phase(time, period, shift) * (2f * PI.toFloat())) * 0.5f

    /** Draws the mascot centered in the current drawing area. */
    fun DrawScope.drawMascot(
        mood: Mood?,
        season: Season,
        withTile: Boolean = true,
        anim: MascotAnim = MascotAnim(),
    ) {
        // One logical unit in pixels, fitted to the shorter side; a 344×300 area gives 300 / 172 ≈
        // 1.744 px per unit.
        val unit = size.minDimension / VIEW_UNITS
        val look = MoodLooks.of(mood)
        val color = Color(look.color)
        // All animation below is a pure function of this time, so the same anim value always
        // yields the same frame.
        val t = anim.time

        // Everything is drawn shifted down a little.
        val shift = 8f
        // Compose concatenates these, so logical points are first moved down by shift, then scaled
        // by unit, then moved to the area centre; logical (0,0) lands 8 × unit pixels below the
        // centre.
        withTransform({
            translate(size.width / 2f, size.height / 2f)
            scale(unit, unit, Offset.Zero)
            translate(0f, shift)
        }) {
            // The halo is drawn first so every later shape paints over it.
            if (withTile) halo(color, t, anim.animated)

            // Ground shadow sits outside the body transform, so it does not bounce, shake or
            // squash.
            ellipse(0f, 70f, 40f, 6f, INK, alpha = 0.14f)

            // Drawn before the body so the backdrop shapes sit behind the hourglass.
            seasonBack(season)

            // Body motion, keyed by the motion; `level`
            // (0..3) makes some of them more frantic.
            val level = anim.level.coerceIn(0, 3)
            // Identity pose; it stays unchanged when anim.animated is false or the motion is NONE.
            var bounce = 0f
            var scaleX = 1f
            var scaleY = 1f
            var shiver = 0f

            if (anim.animated) {
                // Motions are matched by name, one branch per BodyMotion.
                when (look.body) {
                    // Both axes grow with the wave, height more than width: at k = 1 the body is
                    // 1.02 wide and 1.035 tall.
                    BodyMotion.BREATHE -> { // breathe
                        val k = wave(t, 3.4f)
                        scaleX = 1f + 0.02f * k; scaleY = 1f + 0.035f * k
                    }
                    BodyMotion.HOPS -> { // bob, faster for an impatient mood
                        // For IMPATIENT the bob speeds up with level: level 3 gives 0.5 / (1 + 2 ×
                        // 0.3) = 0.3125 s; levels 0 and 1 keep 0.5 s.
                        val bobPeriod =
                            if (mood == Mood.IMPATIENT) 0.5f / (1f + (level - 1).coerceAtLeast(0) * 0.3f)
                            else 0.5f
                        // sin over half a turn is never negative, so bounce runs from 0 to -4, and
                        // with y pointing down the body only ever lifts.
                        bounce = sin(phase(t, bobPeriod) * PI.toFloat()) * -4f
                    }
                    BodyMotion.HOP -> { // hop with squash
                        // The jump height peaks at -14 when p = 0.5, which is also where the
                        // cosine gives the narrowest, tallest body.
                        val p = phase(t, 0.7f)
                        bounce = sin(p * PI.toFloat()) * -14f
                        scaleX = 1f + 0.04f * (cos(p * (2f * PI.toFloat())))
                        // Keeps scaleX + scaleY = 2: at p = 0 the body is 1.04 wide and 0.96 tall
                        // (landing squash), at p = 0.5 it is 0.96 by 1.04.
                        scaleY = 2f - scaleX
                    }
                    BodyMotion.SHAKE -> { // shake, stronger when furious
                        // FURIOUS scales the side-to-side amplitude with level, from 1.2 at level
                        // 0 to 2.7 at level 3; any other mood uses 2.
                        val amplitude = if (mood == Mood.FURIOUS) 1.2f + level * 0.5f else 2f
                        shiver = amplitude * sin(phase(t, 0.35f) * (2f * PI.toFloat()))
                    }
                    BodyMotion.TREMBLE -> { // fast tremble
                        // Same sideways motion as SHAKE but with a fixed ±2 amplitude and a 0.16 s
                        // period.
                        shiver = sin(phase(t, 0.16f) * (2f * PI.toFloat())) * 2f
                    }
                    BodyMotion.SINK -> { // slow squash
                        // Width and height move in opposite directions, up to 1.03 by 0.97 at the
                        // wave peak.
                        val k = wave(t, 4.0f)
                        scaleX = 1f + 0.03f * k; scaleY = 1f - 0.03f * k
                    }
                    BodyMotion.WOBBLE -> { // sag
                        val melt = wave(t, 2.4f)
                        // At melt 0 the body is 1.04 by 0.96, at melt 1 it is 0.97 by 1.04, so it
                        // alternately spreads and stands up.
                        scaleX = 1.04f - 0.07f * melt; scaleY = 0.96f + 0.08f * melt
                    }
                    BodyMotion.NONE -> Unit
                }
            }

            // Puddle below a melted mascot.
            if (look.melted) {
                // Puddle centred at y = 64, just under the bottom cap edge (62), and drawn before
                // the body so the flattened body sits on it.
                ellipse(0f, 64f, 58f, 11f, Color(0xFFDDF2FF))
                ellipse(4f, 64f, 32f, 6f, Color(look.sand))
                ellipse(-22f, 61f, 14f, 3f, WHITE, alpha = 0.6f)
            }

            // Body, face and costume follow the body motion.
            withTransform({
                // Scaling pivots on (0,62), the bottom edge of the lower cap, so squash and
                // stretch keep the base on the ground while the top moves.
                translate(shiver, bounce)
                scale(scaleX, scaleY, Offset(0f, 62f))
                if (look.melted) {
                    // Applied in reverse order to each point: y becomes 64 + 0.45 × (y - 62) and x
                    // becomes 1.25 × x, so the base edge 62 moves to 64 and the top cap edge -62
                    // moves to about 8.2.
                    translate(0f, 64f); scale(1.25f, 0.45f, Offset.Zero); translate(0f, -62f)
                }
            }) {
                // Order matters: the face paints over the glass and sand, and the costume paints
                // over both, all sharing the same motion transform.
                body(look, t, anim.animated)
                face(look, t, anim)
                seasonCostume(season)
            }

            // Mood extras.
            for (extra in look.extras) drawExtra(extra, color, t)
        }
    }

    // --- DrawScope primitives (x,y in logical units around 0, y down) ---

    private fun DrawScope.circle(x: Float, y: Float, r: Float, c: Color, alpha: Float = 1f) =
        drawCircle(c, radius = r, center = Offset(x, y), alpha = alpha)

    /**
     * Takes a centre and radii and turns them into the bounding box drawOval expects.
     */
    private fun DrawScope.ellipse(x: Float, y: Float, rx: Float, ry: Float, c: Color, alpha: Float = 1f) =
        drawOval(c, topLeft = Offset(x - rx, y - ry), size = androidx.compose.ui.geometry.Size(rx * 2f, ry * 2f), alpha = alpha)

    /**
     * Unlike circle and ellipse, (x,y) here is the top-left corner; r is the same corner radius on
     * both axes.
     */
    private fun DrawScope.rect(x: Float, y: Float, w: Float, h: Float, r: Float, c: Color, alpha: Float = 1f) =
        drawRoundRect(c, Offset(x, y), androidx.compose.ui.geometry.Size(w, h), CornerRadius(r, r), alpha = alpha)

    /**
     * Round caps extend each end by half the stroke width.
     */
    private fun DrawScope.line(x1: Float, y1: Float, x2: Float, y2: Float, c: Color, width: Float, alpha: Float = 1f) =
        drawLine(c, Offset(x1, y1), Offset(x2, y2), strokeWidth = width, cap = StrokeCap.Round, alpha = alpha)

    /**
     * Round caps and joins soften every stroked path, including the mouths, glare and Z glyphs.
     */
    private fun DrawScope.strokePath(path: Path, c: Color, width: Float, alpha: Float = 1f) =
        drawPath(path, c, alpha = alpha, style = Stroke(width = width, cap = StrokeCap.Round, join = StrokeJoin.Round))

    /**
     * A single quadratic Bézier from (x1,y1) to (x2,y2) pulled toward the control point (cx,cy),
     * stroked rather than filled.
     */
    private fun DrawScope.curve(x1: Float, y1: Float, cx: Float, cy: Float, x2: Float, y2: Float, c: Color, width: Float, alpha: Float = 1f) {
        val p = Path().apply {
            moveTo(x1, y1)
            quadraticTo(cx, cy, x2, y2)
        }
        strokePath(p, c, width, alpha)
    }

    /**
     * Filled with the default fill style; no outline is drawn.
     */
    private fun DrawScope.triangle(x1: Float, y1: Float, x2: Float, y2: Float, x3: Float, y3: Float, c: Color) {
        val p = Path().apply { moveTo(x1, y1); lineTo(x2, y2); lineTo(x3, y3); close() }
        drawPath(p, c)
    }

    // --- Glow tile behind the mascot ---

    private fun DrawScope.halo(color: Color, t: Float, animated: Boolean) {
        // Pulse: opacity .85 ↔ 1, scale 1 ↔ 1.06.
        val k = if (animated) wave(t, 3.4f) else 0.5f
        // The halo grows by up to 6 percent; a static mascot uses k = 0.5, so scale 1.03 and
        // opacity 0.925.
        val scale = 1f + 0.06f * k
        // Slightly narrower than tall: the radial gradient is stretched
        // into an ellipse.
        val rx = 74f * scale; val ry = 80f * scale
        // The gradient radius equals ry, so the circle below fades to fully transparent exactly at
        // its edge.
        val glow = Brush.radialGradient(
            colorStops = *arrayOf(
                0.00f to color.copy(alpha = 0.75f),
                0.60f to color.copy(alpha = 0.28f),
                1.00f to color.copy(alpha = 0f),
            ),
            center = Offset(0f, -6f),
            radius = ry, // stretched to an ellipse via the transform below
        )

        // Stretch the radial gradient into an ellipse around its center.
        scale(rx / ry, 1f, Offset(0f, -6f)) {
            // Inside the horizontal scale of 74 / 80 = 0.925, this circle of radius ry appears as
            // an ellipse rx wide and ry tall, centred on (0,-6).
            drawCircle(glow, radius = ry, center = Offset(0f, -6f), alpha = 0.85f + 0.15f * k)
        }
    }

    // --- Hourglass body ---

    private fun DrawScope.body(look: MoodLook, t: Float, animated: Boolean) {
        // Glass vessel
        val glassBrush = Brush.horizontalGradient(
            colorStops = *arrayOf(
                0.00f to WHITE.copy(alpha = 0.95f),
                0.35f to Color(0xFFE6F6FF).copy(alpha = 0.55f),
                1.00f to Color(0xFFBFE3FA).copy(alpha = 0.75f),
            ),
            startX = -31f, endX = 31f,
        )
        // The gradient is fixed in logical x from -31 to 31, the widest extent of the glass
        // outline.
        drawPath(glass, glassBrush)
        // The white outline is drawn after the fill so it stays visible over the gradient.
        strokePath(glass, WHITE, width = 2f, alpha = 0.9f)

        // Sand: lighter at the top, darker at the bottom.
        val sand = Color(look.sand)
        // Both sand gradients use the same two colours, each stretched over its own pile's height
        // so each pile is lighter at its top.
        val topSandBrush = Brush.verticalGradient(
            colors = listOf(mix(sand, WHITE, 0.25f), mix(sand, Color.Black, 0.08f)),
            startY = -27f, endY = -3f,
        )
        val botSandBrush = Brush.verticalGradient(
            colors = listOf(mix(sand, WHITE, 0.25f), mix(sand, Color.Black, 0.08f)),
            startY = 15f, endY = 46f,
        )
        // The sand piles are drawn after the glass fill, so they sit inside the tinted vessel.
        drawPath(sandTop, topSandBrush)
        drawPath(sandBottom, botSandBrush)

        // Falling stream + 3 staggered beads (only when `flow` is on).
        if (look.flow != SandFlow.STOP) {
            // The stream runs from the neck at y = -3 down to y = 15, the peak of the bottom pile.
            rect(-1.2f, -3f, 2.4f, 18f, 1.2f, sand, alpha = 0.8f)
            // Any flow value other than STOP, FAST and POUR falls back to the slow 1.4 s period.
            val period = when (look.flow) {
                SandFlow.FAST -> 0.6f; SandFlow.POUR -> 0.35f; else -> 1.4f
            }
            for (i in 0 until 3) {
                // Shifting each bead by a third of a period spaces the three beads evenly along
                // the stream.
                val p = phase(t, period, i / 3f)
                // ease-in fade at the start and end of the fall (grain appears
                // and vanishes gradually rather than popping in/out).
                val a = if (p < 0.15f) p / 0.15f else if (p > 0.85f) (1f - p) / 0.15f else 1f
                // Beads travel from y = -2 to y = 12. Example: p = 0.075 gives alpha 0.5 while
                // fading in, p = 0.9 gives about 0.67 while fading out; when not animated every
                // bead is fully opaque.
                circle(0f, -2f + 14f * p, 1.6f, sand, alpha = if (animated) a else 1f)
            }
        }

        // Glare
        curve(-22f, -40f, -24f, -24f, -14f, -14f, WHITE, width = 3f, alpha = 0.85f)
        curve(20f, 18f, 23f, 30f, 22f, 40f, WHITE, width = 2f, alpha = 0.5f)

        // Caps
        val capTopBrush = Brush.verticalGradient(listOf(CAP_TOP, CAP_BOTTOM), -62f, -46f)
        // Caps span y -62 to -46 and 46 to 62, overlapping the glass ends at ±48 so the vessel
        // appears held between them.
        drawRoundRect(capTopBrush, Offset(-36f, -62f), androidx.compose.ui.geometry.Size(72f, 16f), CornerRadius(8f, 8f))
        // A translucent highlight strip near the top of each cap.
        rect(-30f, -59f, 30f, 3.5f, 1.75f, WHITE, alpha = 0.6f)
        val capBotBrush = Brush.verticalGradient(listOf(CAP_TOP, CAP_BOTTOM), 46f, 62f)
        drawRoundRect(capBotBrush, Offset(-36f, 46f), androidx.compose.ui.geometry.Size(72f, 16f), CornerRadius(8f, 8f))
        rect(-30f, 49f, 30f, 3.5f, 1.75f, WHITE, alpha = 0.6f)
    }

    /**
     * Symmetric vessel outline whose two bulbs pinch to a neck between x = -5 and x = 5 at y = 0;
     * built once and reused every frame.
     */
    private val glass: Path = Path().apply {
        moveTo(-28f, -48f); quadraticTo(-31f, -10f, -5f, 0f); quadraticTo(-31f, 10f, -28f, 48f)
        lineTo(28f, 48f); quadraticTo(31f, 10f, 5f, 0f); quadraticTo(31f, -10f, 28f, -48f); close()
    }
    /**
     * Top pile ends in a point at (0,-3), where the falling stream starts.
     */
    private val sandTop: Path = Path().apply {
        moveTo(-19f, -22f); quadraticTo(0f, -27f, 19f, -22f); quadraticTo(9f, -8f, 0f, -3f); quadraticTo(-9f, -8f, -19f, -22f); close()
    }
    /**
     * Bottom pile peaks at (0,15) and fills out to the cap line at y = 46.
     */
    private val sandBottom: Path = Path().apply {
        moveTo(-25f, 46f); quadraticTo(-21f, 20f, 0f, 15f); quadraticTo(21f, 20f, 25f, 46f); close()
    }

    // --- Face: eyes, brows, blush and mouth per mood, plus blink and wander ---

    private fun DrawScope.face(look: MoodLook, t: Float, anim: MascotAnim) {
        // The face is moved into the top bulb and scaled 1.15 around the new origin: a face point
        // (x,y) lands at (1.15x, -32 + 1.15y) in body units.
        withTransform({
            // The face sits in the top bulb and is drawn 1.15× bigger.
            translate(0f, -32f)
            scale(1.15f, 1.15f, Offset.Zero)
        }) {
            // Small eye wander while the eyes are open.
            val wanderX = if (anim.animated && (look.eyes == Eyes.OPEN || look.eyes == Eyes.HALF))
                -1.6f + 3.4f * wave(t, 5f) else 0f
            // Eye centres mirrored around the face axis; index 0 is the left eye.
            val eyeCx = listOf(-9.5f, 9.5f)
            // Each eye style is drawn for both centres; only WINK treats the two eyes differently.
            for ((i, cx) in eyeCx.withIndex()) {
                when (look.eyes) {
                    // CLOSED and CALM are downward-bowed curves, differing slightly in width,
                    // height and stroke.
                    Eyes.CLOSED -> curve(cx - 6.5f, 0f, cx, 5f, cx + 6.5f, 0f, INK, width = 2.8f)
                    Eyes.HAPPY -> happyEye(cx)
                    Eyes.CALM -> curve(cx - 6f, 1f, cx, 4f, cx + 6f, 1f, INK, width = 2.6f)
                    // wink: left eye open, right eye turned into a crescent.
                    Eyes.WINK -> { if (i == 0) openEye(cx, look, wanderX, anim.blink, false) else happyEye(cx) }
                    // TINY ignores wander and uses the dot pupil; for WINK the open left eye
                    // receives wanderX, which is 0 because wander is computed only for OPEN and
                    // HALF.
                    Eyes.TINY -> openEye(cx, look, 0f, anim.blink, true)
                    Eyes.OPEN -> openEye(cx, look, wanderX, anim.blink, false)
                    // HALF draws a normal open eye, then paints a lid over its upper part.
                    Eyes.HALF -> {
                        openEye(cx, look, wanderX, anim.blink, false)
                        // half-closed lid.
                        val lid = Path().apply {
                            // The lid covers y -9 to about 0, above the eye white whose top is at
                            // -8.64, so the upper half of the eye disappears.
                            moveTo(cx - 9f, -9f); lineTo(cx + 9f, -9f)
                            lineTo(cx + 9f, -1f); quadraticTo(cx, 1f, cx - 9f, -1f); close()
                        }
                        // LID is a fixed colour, drawn over both the eye white and the pupil.
                        drawPath(lid, LID)
                    }
                }
            }

            // Brows
            when (look.brows) {
                // ANGRY brows slope down toward the centre; SAD brows slope up toward it.
                Brows.ANGRY -> { line(-16f, -14f, -4f, -9f, INK, 3.2f); line(16f, -14f, 4f, -9f, INK, 3.2f) }
                Brows.SAD -> { line(-16f, -9f, -5f, -13f, INK, 3f); line(16f, -9f, 5f, -13f, INK, 3f) }
                Brows.WORRIED -> { curve(-15f, -11f, -10f, -15f, -5f, -14f, INK, 2.8f); curve(15f, -11f, 10f, -15f, 5f, -14f, INK, 2.8f) }
                Brows.NONE -> Unit
            }

            // Blush marks: 1 light, 2 strong.
            if (look.cheeks > 0) {
                // Exactly 2 gives strong blush (0.9); any other positive count gives 0.55.
                val a = if (look.cheeks == 2) 0.9f else 0.55f
                ellipse(-15f, 8f, 4.5f, 2.6f, Color(0xFFFF7FA8), alpha = a)
                ellipse(15f, 8f, 4.5f, 2.6f, Color(0xFFFF7FA8), alpha = a)
            }

            // Mouth
            mouth(look.mouth)
        }
    }

    private fun DrawScope.happyEye(cx: Float) =
        curve(cx - 6.5f, 2f, cx, -7f, cx + 6.5f, 2f, INK, width = 3f)

    /**
     * Draws the eye white, then a pupil offset by the look's gaze plus wander; with tiny a single
     * small dot replaces the pupil and its highlights.
     */
    private fun DrawScope.openEye(cx: Float, look: MoodLook, wanderX: Float, blink: Float, tiny: Boolean) {
        // Blink = vertical squash of the whole eye.
        val bs = (1f - blink).coerceAtLeast(0.1f)
        // The blink factor bs is bounded below at 0.1, so blink = 1 squashes the eye to a tenth of
        // its height around its centre line rather than erasing it.
        scale(1f, bs, Offset(cx, 0f)) {
            ellipse(cx, 0f, 8f, 8.64f, WHITE)
            // lookX and lookY move the pupil relative to the eye centre; the highlights below move
            // with it.
            val px = cx + look.lookX + wanderX
            val py = look.lookY
            // The tiny pupil is drawn centred at the gaze point, while the large pupil sits
            // slightly down and right of it.
            if (tiny) {
                circle(px, py, 2.6f, INK) // dot pupil
            } else {
                circle(px + 0.6f, py + 0.8f, 5f, INK)
                // reflections
                circle(px + 2.4f, py - 1.6f, 1.9f, WHITE)
                circle(px - 1.2f, py + 2.6f, 0.9f, WHITE, alpha = 0.8f)
            }
        }
    }

    /**
     * Each shape sits around y ≈ 10 to 20 in face units, below the eyes at y = 0.
     */
    private fun DrawScope.mouth(shape: MouthShape) {
        when (shape) {
            MouthShape.SMILE -> curve(-6f, 12f, 0f, 18f, 6f, 12f, MOUTH, width = 2.8f)
            MouthShape.BIG -> { // open mouth
                // A filled half-lens: the quadratic sags to y = 25 and close() draws the straight
                // top edge.
                val m = Path().apply { moveTo(-8f, 10f); quadraticTo(0f, 25f, 8f, 10f); close() }
                drawPath(m, MOUTH)
                ellipse(0f, 17f, 3.6f, 2.2f, Color(0xFFFF6B7A))
            }
            MouthShape.GRIN -> curve(-7f, 12f, 1f, 19f, 8f, 9f, MOUTH, width = 2.8f)
            MouthShape.FLAT -> line(-6f, 14f, 6f, 14f, MOUTH, width = 2.8f)
            MouthShape.SLANT -> line(-6f, 15f, 6f, 12f, MOUTH, width = 2.8f)
            MouthShape.FROWN -> curve(-6f, 16f, 0f, 10f, 6f, 16f, MOUTH, width = 2.8f)
            MouthShape.WAVE -> { // unhappy wavy line
                val z = Path().apply {
                    moveTo(-8f, 14f)
                    // Three relative half-waves of 5.4 units each, so the wavy mouth spans x = -8
                    // to about 8.2.
                    relativeQuadraticTo(2.7f, -3f, 5.4f, 0f)
                    relativeQuadraticTo(2.7f, 3f, 5.4f, 0f)
                    relativeQuadraticTo(2.7f, -3f, 5.4f, 0f)
                }
                strokePath(z, MOUTH, width = 2.8f)
            }
            // SHOUT: big open O.
            MouthShape.SHOUT -> ellipse(0f, 14f, 5f, 6f, MOUTH)
            // O is a smaller version of SHOUT at the same centre.
            MouthShape.O -> ellipse(0f, 14f, 2.8f, 3.4f, MOUTH)
            MouthShape.POUT -> curve(-4f, 15f, 0f, 11f, 4f, 15f, MOUTH, width = 2.8f)
        }
    }

    // --- Mood extras drawn around the mascot ---

    // Teardrop drawn at (x,y) with radius s (tip up, rounded belly).
    private fun DrawScope.drop(x: Float, y: Float, s: Float, alpha: Float = 1f) {
        // The tip sits 1.6 s above (x,y); the round belly is a circle of radius s centred 0.3 s
        // below it.
        val p = Path().apply {
            moveTo(x, y - 1.6f * s)
            quadraticTo(x + s, y - 0.2f * s, x + s, y + 0.3f * s)
            // Starting at 0 degrees (right side) and sweeping +180 degrees runs clockwise on
            // screen through the bottom, so only the lower half of the belly circle is added.
            arcTo(Rect(left = x - s, top = y + 0.3f * s - s, right = x + s, bottom = y + 0.3f * s + s), 0f, 180f, false)
            quadraticTo(x - s, y - 0.2f * s, x, y - 1.6f * s)
            close()
        }
        drawPath(p, Color(0xFF58B8FF), alpha = alpha)
    }

    // Drawn "Z" glyph of size `s` with bottom-left corner (x,y).
    private fun DrawScope.zLetter(x: Float, y: Float, s: Float, color: Color, alpha: Float) {
        val p = Path().apply {
            // Top stroke, diagonal back to the bottom-left corner, then bottom stroke; the glyph
            // is 0.62 s wide and 0.72 s tall.
            moveTo(x, y - s * 0.72f); lineTo(x + s * 0.62f, y - s * 0.72f); lineTo(x, y); lineTo(x + s * 0.62f, y)
        }
        strokePath(p, color, width = s * 0.17f, alpha = alpha)
    }

    // Soft in/out fade over one period: ramps up to 1 at `rampIn`, then back
    // down to 0.
    private fun fade(p: Float, rampIn: Float = 0.2f): Float =
        if (p < rampIn) p / rampIn else 1f - (p - rampIn) / (1f - rampIn)

    // Branches are keyed by the extra.
    private fun DrawScope.drawExtra(extra: Extra, color: Color, t: Float) {
        // Extras are matched by name, one branch per Extra. Branch order inside the when does
        // not matter.
        when (extra) {
            // The clock sits top-left at (-46,-50), outside the body transform, so it stays still
            // while the body moves.
            Extra.CLOCK -> { // clock face; one hand spins
                circle(-46f, -50f, 10f, WHITE)
                drawCircle(INK, radius = 10f, center = Offset(-46f, -50f), style = Stroke(width = 2f))
                // The hand turns one full revolution every 2.4 s; positive degrees rotate
                // clockwise on screen.
                val spin = phase(t, 2.4f) * 360f
                rotate(spin, Offset(-46f, -50f)) {
                    line(-46f, -50f, -46f, -56f, INK, width = 2.4f)
                }
                // This second hand is outside the rotate block, so it always points right.
                line(-46f, -50f, -42f, -50f, Color(0xFFE53935), width = 2.4f)
            }
            Extra.STEAM -> { // rising puffs that pop in/out
                for (k in 0 until 2) {
                    // The two puffs are half a period apart, so one is rising while the other
                    // fades in.
                    val p = phase(t, 1.6f, k * 0.5f)
                    // Puffs rise 16 units per cycle; the fade peaks at p = 0.3 and is capped at
                    // 0.95 opacity.
                    val dy = 4f - 16f * p; val a = fade(p, 0.3f) * 0.95f
                    val sx = if (k == 0) -1f else 1f
                    circle(sx * 26f, dy - 74f, 6f, WHITE, a)
                    circle(sx * 33f, dy - 80f, 4.5f, WHITE, a)
                }
            }
            // A single drop under the left eye falls 18 units every 1.8 s, fading in over the
            // first 20 percent of the cycle and out over the rest.
            Extra.TEAR -> { val p = phase(t, 1.8f); drop(-16.1f, -36f + 18f * p, 3.2f, fade(p)) } // single sweat drop
            Extra.SWEAT -> { // sweat drops on both sides, offset phases
                // The right drop runs half a period behind the left and is slightly bigger.
                val p1 = phase(t, 1.8f); val p2 = phase(t, 1.8f, 0.5f)
                drop(-30f, -46f + 18f * p1, 3.6f, fade(p1)); drop(30f, -38f + 18f * p2, 4.2f, fade(p2))
            }
            Extra.ZZZ -> { // 3 floating Z's
                // The Z colour is the mood colour pulled 10 percent toward black.
                val c = mix(color, Color.Black, 0.1f)
                val zs = listOf(Triple(26f, -56f, 18f), Triple(38f, -68f, 13f), Triple(20f, -74f, 10f))
                for ((i, z) in zs.withIndex()) {
                    val (lx, ly, s) = z
                    // A 0.34 shift per index staggers the three Z's; each drifts 12 right and 22
                    // up while fading.
                    val p = phase(t, 3.2f, i * 0.34f)
                    zLetter(lx + 12f * p, ly - 22f * p, s, c, fade(p, 0.3f))
                }
            }
            Extra.CONFETTI -> { // falling confetti
                val palette = listOf(0xFFFF4B91, 0xFF3FD0FF, 0xFFFFC800, 0xFFC27BFF, 0xFFFF8A1E, 0xFF6BD66B)
                val xs = listOf(-56f, -38f, -20f, 18f, 38f, 56f)
                for (i in xs.indices) {
                    // Six pieces are offset by one sixth of the 2.4 s period each, and each falls
                    // from y = -84 to y = -14.
                    val p = phase(t, 2.4f, i / 6f)
                    val y = -84f + 70f * p
                    val rot = 300f * p
                    // The pivot (x + 4, y + 2) is the centre of the 8×4 strip, so each piece spins
                    // in place as it falls, up to 300 degrees per cycle.
                    rotate(rot, Offset(xs[i] + 4f, y + 2f)) {
                        rect(xs[i], y, 8f, 4f, 2f, Color(palette[i]), alpha = fade(p, 0.15f))
                    }
                }
            }
            Extra.PARTY_HAT -> { // party hat
                // The hat's base sits at y = -62.5, on the top cap edge at -62, so it appears to
                // rest on the hourglass.
                triangle(-13f, -63f, 0f, -92f, 13f, -63f, Color(0xFFFF4B91))
                line(-7f, -75f, 7f, -75f, Color(0xFFFFC800), width = 3f)
                circle(0f, -93f, 4.5f, Color(0xFFFFC800))
            }
            Extra.SYNC -> { // spinning refresh arrows
                // White disc behind the arrows, centred on the rotation pivot (-44,-58).
                circle(-44f, -58f, 11f, WHITE, 0.95f)
                val teal = Color(0xFF1E9C8C)
                // One full turn every 1.4 s; arcs and arrowheads rotate together.
                val spin = phase(t, 1.4f) * 360f
                rotate(spin, Offset(-44f, -58f)) {
                    // The 13×13 box centred at (-44,-58) gives arcs of radius 6.5; two 130-degree
                    // arcs starting 180 degrees apart leave two gaps where the arrowheads sit.
                    drawArc(teal, 200f, 130f, false, Offset(-50.5f, -64.5f), androidx.compose.ui.geometry.Size(13f, 13f),
                        style = Stroke(width = 2.4f, cap = StrokeCap.Round))
                    drawArc(teal, 20f, 130f, false, Offset(-50.5f, -64.5f), androidx.compose.ui.geometry.Size(13f, 13f),
                        style = Stroke(width = 2.4f, cap = StrokeCap.Round))
                    triangle(-38f, -65f, -37.5f, -61f, -41.5f, -61.5f, teal)
                    triangle(-50f, -51f, -50.5f, -55f, -46.5f, -54.5f, teal)
                }
            }
            Extra.BADGE -> { // exclamation badge
                circle(40f, -60f, 9.5f, WHITE)
                circle(40f, -60f, 7.5f, Color(0xFFF29A38))
                rect(38.6f, -64.6f, 2.8f, 6f, 1.4f, WHITE)
                circle(40f, -56.4f, 1.6f, WHITE)
            }
            Extra.NIGHTCAP -> { // nightcap
                val cap = Path().apply { moveTo(-24f, -62f); quadraticTo(-10f, -96f, 34f, -80f); lineTo(22f, -62f); close() }
                drawPath(cap, Color(0xFF6C7BE0))
                val shade = Path().apply { moveTo(4f, -84f); quadraticTo(20f, -86f, 34f, -80f); lineTo(22f, -62f); close() }
                drawPath(shade, Color(0xFF5361C4))
                rect(-27f, -66f, 54f, 9f, 4.5f, Color(0xFFE8ECFF))
                circle(35f, -79f, 5.5f, Color(0xFFFFE38A))
            }
            Extra.TEA -> { // steaming cup
                // Two steam curves on either side of x = -46, half a period apart, each rising 8
                // units and fading per cycle.
                for (k in 0 until 2) {
                    val p = phase(t, 1.6f, k * 0.5f)
                    val side = if (k == 0) -1f else 1f
                    curve(-46f + 3.5f * side, 11f - 8f * p, -46f + 7.5f * side, 6f - 8f * p, -46f + 3.5f * side, 1f - 8f * p, WHITE, width = 2.2f, alpha = fade(p, 0.3f))
                }
                rect(-56f, 16f, 20f, 15f, 5f, WHITE)
                // cup handle
                drawArc(WHITE, -90f, 180f, false, Offset(-41f, 20f), androidx.compose.ui.geometry.Size(10f, 9f),
                    style = Stroke(width = 3f))
                // The tea surface is drawn inside the cup's top edge, after the cup body so it
                // shows.
                rect(-55f, 16f, 18f, 4f, 2f, Color(0xFFC79A6B))
            }
            Extra.PUFF -> { // small cloud
                circle(35f, -50f, 6f, WHITE)
                circle(43f, -53f, 7f, WHITE)
                circle(48f, -48f, 5f, WHITE)
            }
            Extra.SPARKLE -> { // twinkling sparkles
                // Opacity pulses between 0.4 and 1.0 on a 2.6 s wave; both sparkles share it.
                val a = wave(t, 2.6f) * 0.6f + 0.4f
                sparkle(38f, -60f, 8.4f, Color(0xFFFFC800), a)
                sparkle(48f, -44f, 4.9f, WHITE, a)
            }
        }
    }

    // Four-point sparkle centered on (cx, cy).
    private fun DrawScope.sparkle(cx: Float, cy: Float, r: Float, color: Color, alpha: Float) {
        // Inner vertices sit at 30 percent of r on the diagonals, giving four thin points along
        // the axes.
        val q = r * 0.3f
        val p = Path().apply {
            moveTo(cx, cy - r); lineTo(cx + q, cy - q); lineTo(cx + r, cy); lineTo(cx + q, cy + q)
            lineTo(cx, cy + r); lineTo(cx - q, cy + q); lineTo(cx - r, cy); lineTo(cx - q, cy - q); close()
        }
        drawPath(p, color, alpha)
    }

    // --- Seasonal costumes ---

    private fun DrawScope.seasonCostume(season: Season) {
        // Some costumes sit a little higher on the body.
        val lift = when (season) {
            // Negative lift moves the costume up in body units; with AUGUST's -8 the sunglasses at
            // y -32 to -17 end up at -40 to -25, over the eyes drawn around -32.
            Season.DECEMBER -> -16f; Season.AUGUST, Season.FEBRUARY -> -8f; else -> 0f
        }
        // The lift is applied straight to the canvas transform, so it adds to the body motion
        // transform already in effect.
        drawContext.transform.translate(0f, lift)
        // The opposite translate in finally restores the canvas even if drawing throws, so the
        // extras drawn later are not shifted.
        try { seasonFront(season) } finally { drawContext.transform.translate(0f, -lift) }
    }

    // One confetti strip, drawn at `rotate(angle)` around (x,y).
    private fun DrawScope.confetti(x: Float, y: Float, angle: Float, color: Color) {
        // Rotates around the strip's top-left corner (x,y), not its centre.
        rotate(angle, Offset(x, y)) {
            rect(x, y, 11f, 5f, 2.5f, color)
        }
    }

    // Filled five-point star with a rounded outline.
    private fun DrawScope.star(x: Float, y: Float, r: Float, color: Color) {
        // Ten vertices alternate between the outer radius r and the inner radius 0.5 r.
        val p = Path()
        for (i in 0 until 10) {
            // Starts at -π/2, pointing straight up because y grows downward, then steps 36 degrees
            // per vertex.
            val a = i * (2.0 * PI / 10.0) - PI / 2.0
            val rr = if (i % 2 == 0) r else r * 0.5f
            val px = x + cos(a).toFloat() * rr; val py = y + sin(a).toFloat() * rr
            if (i == 0) p.moveTo(px, py) else p.lineTo(px, py)
        }
        p.close()
        drawPath(p, color)
        // Stroking the same path in the same colour with round joins rounds the tips and slightly
        // enlarges the star.
        strokePath(p, color, width = 1.5f)
    }

    // Heart: two lobes + pointed bottom, drawn at (x,y) with size `s`.
    // A dark copy shifted down gives it some relief.
    private fun heartPath(x: Float, y: Float, s: Float, dy: Float): Path = Path().apply {
        // Starts at the bottom point y + s, curves up through the left lobe to the notch at y -
        // 0.5 s, then mirrors the right lobe back down; dy shifts the whole shape vertically.
        moveTo(x, y + s + dy); cubicTo(x - 1.6f * s, y - 0.2f * s + dy, x - 0.8f * s, y - 1.4f * s + dy, x, y - 0.5f * s + dy)
        cubicTo(x + 0.8f * s, y - 1.4f * s + dy, x + 1.6f * s, y - 0.2f * s + dy, x, y + s + dy); close()
    }
    private fun DrawScope.heart(x: Float, y: Float, s: Float, color: Color, dark: Color) {
        // The dark copy is drawn first, 2 units lower, so only its bottom edge peeks out below the
        // main heart.
        drawPath(heartPath(x, y, s, 2f), dark)
        drawPath(heartPath(x, y, s, 0f), color)
    }

    // Burst of straight rays around (x,y) with radius r.
    private fun DrawScope.burst(x: Float, y: Float, r: Float, color: Color) {
        // Eight rays, one every 45 degrees, each running from 0.35 r to r, leaving an empty
        // centre.
        for (deg in 0 until 360 step 45) {
            val a = deg * PI / 180.0
            line(x + r * 0.35f * cos(a).toFloat(), y + r * 0.35f * sin(a).toFloat(), x + r * cos(a).toFloat(), y + r * sin(a).toFloat(), color, width = 4f)
        }
    }

    // Autumn leaf, centered on (x,y) and rotated.
    private fun DrawScope.leaf(x: Float, y: Float, rot: Float, color: Color, dark: Color) {
        rotate(rot, Offset(x, y)) {
            // dark shadow lobe, then lit body.
            val shadow = Path().apply { moveTo(x - 12f, y + 2f); quadraticTo(x, y - 8f, x + 12f, y + 2f); quadraticTo(x, y + 12f, x - 12f, y + 2f); close() }
            // The shadow lobe is the body shape moved 2 units down and drawn first, so only its
            // lower rim shows.
            drawPath(shadow, dark)
            val body = Path().apply { moveTo(x - 12f, y); quadraticTo(x, y - 10f, x + 12f, y); quadraticTo(x, y + 10f, x - 12f, y); close() }
            drawPath(body, color)
        }
    }

    // Easter egg: ellipse + zigzag band.
    private fun DrawScope.egg(x: Float, y: Float, color: Color, dark: Color, stripe: Color) {
        // Same relief trick as the heart and leaf: a dark ellipse 2 units lower, then the main egg
        // over it.
        ellipse(x, y + 2f, 9f, 12f, dark); ellipse(x, y, 9f, 12f, color)
        // Four diagonal segments of 4 units each zigzag across the egg's middle from x - 8 to x +
        // 8.
        val band = Path().apply { moveTo(x - 8f, y); relativeLineTo(4f, -4f); relativeLineTo(4f, 4f); relativeLineTo(4f, -4f); relativeLineTo(4f, 4f) }
        strokePath(band, stripe, width = 3f)
    }

    // Music note at (x,y).
    private fun DrawScope.note(x: Float, y: Float, color: Color) {
        // Only the note head is tilted 20 degrees counter-clockwise; the stem and flag are drawn
        // unrotated.
        rotate(-20f, Offset(x, y)) {
            ellipse(x, y, 7f, 5.5f, color)
        }
        // The stem starts at the head's right edge and rises 21 units; the flag curves back down
        // from its top.
        line(x + 6f, y - 1f, x + 6f, y - 22f, color, width = 3.5f)
        curve(x + 6f, y - 22f, x + 17f, y - 16f, x + 14f, y - 6f, color, width = 3.5f)
    }

    // Costume drawn over the mascot body.
    private fun DrawScope.seasonFront(season: Season) {
        // Seasons without a branch here draw no costume, though some still get a backdrop from
        // seasonBack.
        when (season) {
            Season.DECEMBER -> { // Santa hat
                // With the -16 lift the trim sits at y -67 to -56, just above the top cap at -62,
                // so the hat rests on the hourglass.
                val brim = Path().apply { moveTo(-28f, -46f); quadraticTo(-6f, -80f, 36f, -60f); lineTo(24f, -46f); close() }
                drawPath(brim, Color(0xFFE8343C))
                val tip = Path().apply { moveTo(2f, -66f); quadraticTo(20f, -68f, 36f, -60f); lineTo(24f, -46f); close() }
                drawPath(tip, Color(0xFFB81E26))
                // Each grey shape is drawn first and slightly lower, giving the white trim and
                // pompom a shadow.
                rect(-33f, -49f, 66f, 12f, 6f, Color(0xFFD8D8D8)) // shadow under the trim
                rect(-33f, -51f, 66f, 11f, 5.5f, WHITE) // trim
                circle(38f, -58f, 7f, Color(0xFFD8D8D8)); circle(38f, -60f, 7f, WHITE) // pompom
            }
            Season.AUGUST -> { // sunglasses
                // Two dark lenses on either side of the centre line, joined by a short bridge,
                // each with a white glint.
                rect(-21f, -32f, 19f, 15f, 6f, DARK); rect(2f, -32f, 19f, 15f, 6f, DARK)
                rect(-3f, -28f, 6f, 3f, 1.5f, DARK) // bridge
                rect(-18f, -29f, 6f, 3f, 1.5f, WHITE, alpha = 0.8f); rect(5f, -29f, 6f, 3f, 1.5f, WHITE, alpha = 0.8f)
            }
            Season.FEBRUARY -> { // hearts and blush
                // The hearts sit left of the body, clear of the glass.
                heart(-44f, -6f, 10f, Color(0xFFE0245E), Color(0xFFB01446))
                heart(-40f, 30f, 6f, WHITE, Color(0xFFE0548C))
                // After the -8 lift these ellipses sit at y = -22 and x = ±17, about where the
                // face's own blush lands (y ≈ -22.8, x ≈ ±17.25).
                ellipse(-17f, -14f, 4f, 2.5f, Color(0xFFFF4F8B), alpha = 0.7f)
                ellipse(17f, -14f, 4f, 2.5f, Color(0xFFFF4F8B), alpha = 0.7f)
            }
            Season.OCTOBER -> { // carved pumpkin
                // The darker ellipse 3 units lower gives the pumpkin a shadowed base, with a
                // lighter narrow rib drawn on top.
                ellipse(-38f, 37f, 19f, 14f, Color(0xFFD8640A))
                ellipse(-38f, 34f, 19f, 14f, Color(0xFFFF8A1E))
                ellipse(-38f, 34f, 7f, 14f, Color(0xFFFF9F45)) // light rib
                rect(-40f, 15f, 5f, 8f, 2f, Color(0xFF58CC02)) // stem
                val face = Color(0xFF3A2A10)
                triangle(-47f, 31f, -43f, 25f, -39f, 31f, face); triangle(-33f, 31f, -29f, 25f, -25f, 31f, face)
                val mouth = Path().apply { moveTo(-47f, 37f); relativeQuadraticTo(9f, 9f, 18f, 0f); close() }
                drawPath(mouth, face)
            }
            Season.SWISS -> { // flag and lantern
                // A white-bordered square flag with a cross made of two overlapping plain
                // rectangles.
                rect(-56f, -14f, 24f, 24f, 4f, WHITE); rect(-54f, -12f, 20f, 20f, 2.5f, Color(0xFFE30A17))
                drawRect(WHITE, Offset(-46f, -9f), androidx.compose.ui.geometry.Size(4f, 14f))
                drawRect(WHITE, Offset(-51f, -4f), androidx.compose.ui.geometry.Size(14f, 4f))
                line(-44f, 10f, -44f, 22f, DARK, width = 1.5f)
                ellipse(-44f, 35f, 12f, 10f, Color(0xFFD8680A))
                ellipse(-44f, 33f, 12f, 10f, Color(0xFFFF8A1E)); ellipse(-44f, 33f, 5f, 10f, Color(0xFFFFC800))
                rect(-48f, 21f, 8f, 3f, 1.5f, DARK); rect(-48f, 42f, 8f, 3f, 1.5f, DARK)
            }
            Season.MARCH -> { // fish with bubbles
                // The fish body, tail and eye rotate together about (-40,14); the bubbles are
                // drawn outside that rotation.
                rotate(-15f, Offset(-40f, 14f)) {
                    ellipse(-40f, 16f, 15f, 10f, Color(0xFFD8680A)); ellipse(-40f, 14f, 15f, 10f, Color(0xFFFF8A1E))
                    val tail = Path().apply { moveTo(-27f, 14f); lineTo(-16f, 4f); lineTo(-16f, 24f); close() }
                    drawPath(tail, Color(0xFFFF8A1E)); strokePath(tail, Color(0xFFFF8A1E), width = 3f)
                    circle(-47f, 11f, 4f, WHITE); circle(-47f, 11f, 2f, DARK)
                }
                circle(-50f, -10f, 3.5f, WHITE, alpha = 0.7f); circle(-44f, -24f, 5f, WHITE, alpha = 0.7f)
            }
            Season.APRIL -> { // bell and a pair of eggs
                val body = Path().apply { moveTo(-53f, -14f); quadraticTo(-53f, -40f, -42f, -40f); quadraticTo(-31f, -40f, -31f, -14f); close() }
                drawPath(body, Color(0xFFE0A800))
                // The band is the bell outline raised about 2 to 3 units and drawn over the body,
                // so only a strip of the darker body shows along the bottom.
                val band = Path().apply { moveTo(-53f, -17f); quadraticTo(-53f, -42f, -42f, -42f); quadraticTo(-31f, -42f, -31f, -17f); close() }
                drawPath(band, Color(0xFFFFC800))
                circle(-42f, -12f, 4f, Color(0xFFFF8A1E))
                rect(-48f, -36f, 4f, 12f, 2f, WHITE, alpha = 0.7f) // shine
                // Two eggs with different colours and stripe tints, one left of the body, one low
                // near the base.
                egg(-44f, 24f, Color(0xFFCE82FF), Color(0xFFA560E0), WHITE); egg(-24f, 44f, Color(0xFF3FD0FF), Color(0xFF1EA8D8), Color(0xFFFF4B91))
            }
            Season.JUNE -> { // music notes
                note(-46f, 8f, Color(0xFF7A20B8)); note(-38f, -24f, Color(0xFFA040E0)); note(26f, 56f, Color(0xFFFF4B91))
            }
            Season.SEPTEMBER -> { // pencil and apple
                // Everything in the pencil rotates 25 degrees counter-clockwise about (-42,0); the
                // apple is drawn afterwards, unrotated.
                rotate(-25f, Offset(-42f, 0f)) {
                    rect(-49f, -30f, 14f, 40f, 3f, Color(0xFFFFC800)); drawRect(Color(0xFFE0A800), Offset(-42f, -30f), androidx.compose.ui.geometry.Size(7f, 40f))
                    rect(-49f, -38f, 14f, 9f, 3f, Color(0xFFFF86B4)) // eraser
                    // sharpened wood tip
                    val woodTip = Path().apply {
                        moveTo(-49f, 10f); lineTo(-35f, 10f); lineTo(-42f, 24f); close()
                    }
                    drawPath(woodTip, Color(0xFFFFD8A8)); strokePath(woodTip, Color(0xFFFFD8A8), width = 2f)
                    // lead
                    triangle(-45f, 18f, -39f, 18f, -42f, 24f, Color(0xFF3A3A3A))
                }
                // Darker circle 2 units lower, then the main apple over it.
                circle(34f, 50f, 10f, Color(0xFFC42828)); circle(34f, 48f, 10f, Color(0xFFFF4B4B)) // apple
                ellipse(40f, 36f, 5f, 3f, Color(0xFF58CC02)) // leaf
            }
            Season.NOVEMBER -> { // autumn leaves
                // Four leaves, each with its own position, tilt and colour pair.
                leaf(-42f, -26f, -30f, Color(0xFFFF5A2A), Color(0xFFC8401A))
                leaf(-40f, 16f, 25f, Color(0xFFFFC800), Color(0xFFE0A800))
                leaf(26f, -52f, 15f, Color(0xFFC8401A), Color(0xFF8A2A10))
                leaf(-18f, 54f, -10f, Color(0xFF58CC02), Color(0xFF3A9A1E))
            }
            else -> Unit
        }
    }

    // Sky / ground accents drawn behind the mascot. Branches are keyed by the
    // season.
    private fun DrawScope.seasonBack(season: Season) {
        // Backdrops are matched by Season name, like seasonFront; any other season draws nothing.
        when (season) {
            // Backdrop shapes are drawn before the body, so any overlap hides behind the
            // hourglass; seasons without a branch draw nothing.
            Season.DECEMBER -> { star(-44f, -8f, 6f, WHITE); star(-40f, 36f, 4f, WHITE); star(48f, 50f, 4f, WHITE) } // stars
            Season.AUGUST -> { circle(-38f, -36f, 13f, Color(0xFFFFC800)); circle(-41f, -39f, 5f, Color(0xFFFFE680)) } // sun
            Season.JANUARY -> { // confetti and a star
                // Each entry holds a position, a colour and a rotation in degrees, one confetti
                // strip per entry.
                val pieces = listOf(
                    Triple(-50f to -40f, Color(0xFFFF4B91), 20f),
                    Triple(30f to -54f, Color(0xFF3FD0FF), -30f),
                    Triple(-50f to 12f, Color(0xFF58CC02), 45f),
                    Triple(-38f to 44f, Color(0xFFFFC800), 10f),
                    Triple(12f to -58f, Color(0xFFFF8A1E), 60f),
                    Triple(-24f to -54f, Color(0xFFFF4B91), -15f),
                    Triple(48f to 48f, Color(0xFF3FD0FF), 35f),
                )
                // Each strip rotates around its own top-left corner through confetti.
                for ((pos, c, rot) in pieces) confetti(pos.first, pos.second, rot, c)
                star(-42f, -22f, 7f, Color(0xFFFFC800))
            }
            Season.MAY -> { // stars and a glowing blade
                star(30f, -50f, 3.5f, WHITE); star(-18f, -52f, 2.5f, WHITE); star(50f, 46f, 3f, WHITE)
                // A wide translucent line under a narrow opaque one reads as a glowing blade.
                line(-44f, -46f, -44f, 22f, Color(0xFF4CFF3A), width = 13f, alpha = 0.4f) // glow
                line(-44f, -46f, -44f, 22f, Color(0xFFE8FFE4), width = 5f) // core
                rect(-50f, 24f, 12f, 22f, 4f, Color(0xFF6E7A86)) // hilt
                rect(-50f, 24f, 12f, 19f, 4f, Color(0xFF9AA5B1)) // lighter hilt face
            }
            Season.JULY -> { // fireworks
                // Three bursts of different sizes and colours spread around the body.
                burst(-38f, -30f, 16f, Color(0xFF3FD0FF))
                burst(26f, -50f, 9f, WHITE)
                burst(-40f, 28f, 12f, Color(0xFFFF4B4B))
            }
            Season.OCTOBER -> { // bat
                // Four relative curves from (20,-50) trace the two wings and return near the start
                // before close().
                val wings = Path().apply {
                    moveTo(20f, -50f)
                    relativeQuadraticTo(7f, -10f, 14f, -2f)
                    relativeQuadraticTo(7f, -8f, 14f, 2f)
                    relativeQuadraticTo(-7f, -2f, -14f, 5f)
                    relativeQuadraticTo(-7f, -7f, -14f, -5f)
                    close()
                }
                drawPath(wings, DARK)
            }
            Season.SWISS -> { // golden fireworks
                burst(-38f, -38f, 14f, Color(0xFFFFC800))
                burst(26f, -52f, 9f, WHITE)
                burst(50f, 46f, 8f, Color(0xFFFFC800))
            }
            else -> Unit
        }
    }
}
