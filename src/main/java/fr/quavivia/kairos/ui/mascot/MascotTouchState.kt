package fr.quavivia.kairos.ui.mascot

import android.content.Context
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import fr.quavivia.kairos.R
import fr.quavivia.kairos.domain.Mood
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Tap reactions of the mascot: a line and a head turn per tap, and a short
 * sulk (pout line, no turn) for 2.5 s after rapid-tap abuse.
 */
class MascotTouchState(private val scope: CoroutineScope) {

    private var count = 0
    private var lastTapAt = 0L
    private var job: Job? = null

    /** One-shot head turn in degrees — 0 in resting pose. */
    val turn = Animatable(0f)

    /** True only while Kairos is sulking. */
    var pouting by mutableStateOf(false)
        private set

    /** Current thought-bubble line — set by [onTap], cleared by the delay in
     *  the effect that call launched. */
    var line by mutableStateOf<String?>(null)
        internal set

    fun onTap(context: Context, mood: Mood?, animate: Boolean) {
        if (pouting) return // mid-sulk: taps don't restart the scene
        val now = System.currentTimeMillis()
        // Tap counting lives in TouchCounter.
        count = TouchCounter.next(count, lastTapAt, now)
        lastTapAt = now

        // Only one reaction job runs at a time; a cancelled one can leave turn mid-rotation.
        job?.cancel()

        if (TouchCounter.sulks(count)) {
            // Start counting afresh after a sulk.
            count = 0
            job = scope.launch {
                line = moodMessage(context, Mood.POUT, (now / 1000).toInt())
                pouting = true
                // Clear any rotation left by the cancelled job.
                turn.snapTo(0f)
                delay(TouchCounter.POUT_MS)
                pouting = false
                line = null
            }
            return
        }

        // A late mood answers with its own set of lines; the line is picked
        // on the timestamp.
        val lateMood = mood == Mood.IMPATIENT || mood == Mood.FURIOUS || mood == Mood.DISAPPOINTED
        val set = if (lateMood) R.array.mascot_touch_late else R.array.mascot_touch
        val lines = context.resources.getStringArray(set)
        // floorMod keeps the index in range when the seconds value overflows to a negative Int,
        // e.g. floorMod(-7, 5) = 3. An empty array throws here.
        line = lines[Math.floorMod((now / 1000).toInt(), lines.size)]
        // One full 360° turn, then snap back to 0; the line is cleared after 3 s.
        job = scope.launch {
            if (animate) {
                turn.snapTo(0f) // start the turn from rest
                turn.animateTo(360f, tween(700, easing = FastOutSlowInEasing))
                // 360° looks the same as 0°, so this snap is invisible and the next turn starts
                // from rest.
                turn.snapTo(0f)
            }
            delay(TouchCounter.LINE_MS)
            line = null
        }
    }
}
