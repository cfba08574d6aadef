package fr.quavivia.kairos.ui.mascot

/**
 * Animation state for the mascot. [time] drives the continuous motions,
 * [blink] is the blink trigger, [level] is the impatience level (0..3) and
 * [animated] = play the ambience.
 */
data class MascotAnim(
    val time: Float = STILL_TIME,
    val blink: Float = 0f,
    val level: Int = 1,
    val animated: Boolean = false,
) {
    /**
     * Frames built without a time argument all use STILL_TIME, so their poses match.
     */
    companion object {
        /** Default value of [time]. */
        const val STILL_TIME = 0.45f
    }
}
