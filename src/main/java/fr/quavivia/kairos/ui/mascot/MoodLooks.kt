/*
 * Maps each domain mood, or no mood, to a MoodLook recipe that the screen later draws. Every
 * branch starts from the MoodLook defaults (open eyes, smile, breathing body, slow flow, default
 * sand colour) and overrides only the traits that set that mood apart, so a new field with a
 * default reaches every mood that doesn't set it.
 */
package fr.quavivia.kairos.ui.mascot

import fr.quavivia.kairos.domain.Mood

/**
 * Recette visuelle par humeur.
 */
object MoodLooks {
    /** Apparence utilisée quand aucune humeur n'est donnée. */
    val NEUTRAL = MoodLook(color = 0xFF9B8AE0L, lookX = 1.5f)

    /**
     * The when is an expression over a nullable enum, so the compiler demands a branch for null
     * and for every Mood; a new Mood value will not compile until it gets a look here. Each call
     * builds a fresh MoodLook, except null, which returns the shared NEUTRAL instance.
     */
    fun of(mood: Mood?): MoodLook = when (mood) {
        null -> NEUTRAL

        // Only the colour differs from the defaults, so this is the baseline look.
        Mood.SERENE -> MoodLook(color = 0xFF7FB8FFL)
        Mood.IMPATIENT -> MoodLook(
            color = 0xFFFFC94DL, eyes = Eyes.HALF, lookX = -2f, mouth = MouthShape.SLANT,
            extras = listOf(Extra.CLOCK), body = BodyMotion.HOPS, flow = SandFlow.FAST,
        )
        // The only mood here that changes the sand colour; every other keeps MoodLook.SAND.
        Mood.FURIOUS -> MoodLook(
            color = 0xFFFF6B6BL, brows = Brows.ANGRY, mouth = MouthShape.FROWN,
            extras = listOf(Extra.STEAM), body = BodyMotion.SHAKE, flow = SandFlow.POUR, sand = 0xFFFF4B4BL,
        )
        Mood.DISAPPOINTED -> MoodLook(
            color = 0xFF9FB0C4L, lookY = 2f, brows = Brows.SAD, mouth = MouthShape.FROWN,
            extras = listOf(Extra.TEAR), body = BodyMotion.SINK,
        )
        Mood.SLEEPY -> MoodLook(
            color = 0xFF5B5FC7L, eyes = Eyes.CLOSED, mouth = MouthShape.O,
            extras = listOf(Extra.ZZZ), flow = SandFlow.STOP,
        )
        Mood.PANICKED -> MoodLook(
            color = 0xFFFF9F43L, eyes = Eyes.TINY, brows = Brows.WORRIED, mouth = MouthShape.SHOUT,
            extras = listOf(Extra.SWEAT), body = BodyMotion.TREMBLE, flow = SandFlow.POUR,
        )
        Mood.PARTY -> MoodLook(
            color = 0xFF6BD66BL, eyes = Eyes.HAPPY, mouth = MouthShape.BIG, cheeks = 1,
            extras = listOf(Extra.CONFETTI, Extra.PARTY_HAT), body = BodyMotion.HOP, flow = SandFlow.FAST,
        )
        Mood.WINK -> MoodLook(
            color = 0xFFC27BFFL, eyes = Eyes.WINK, mouth = MouthShape.GRIN,
            extras = listOf(Extra.SPARKLE), body = BodyMotion.HOPS,
        )

        Mood.WORK -> MoodLook(
            color = 0xFF4FD1C1L, lookX = 2f, mouth = MouthShape.WAVE,
            extras = listOf(Extra.SYNC), body = BodyMotion.HOPS, flow = SandFlow.FAST,
        )
        Mood.WORRY -> MoodLook(
            color = 0xFFFFB27AL, brows = Brows.WORRIED, mouth = MouthShape.FLAT,
            extras = listOf(Extra.BADGE),
        )
        // Same closed eyes, O mouth, ZZZ and stopped sand as SLEEPY, told apart by its colour and
        // the extra nightcap.
        Mood.NIGHT -> MoodLook(
            color = 0xFF3B3F86L, eyes = Eyes.CLOSED, mouth = MouthShape.O,
            extras = listOf(Extra.NIGHTCAP, Extra.ZZZ), flow = SandFlow.STOP,
        )
        Mood.CALM -> MoodLook(
            color = 0xFFB9A8F0L, eyes = Eyes.CALM, cheeks = 1,
            extras = listOf(Extra.TEA),
        )
        // Boudeuse : corps immobile, joues gonflées.
        Mood.POUT -> MoodLook(
            color = 0xFFFF8FB8L, eyes = Eyes.HALF, lookX = -3f, brows = Brows.ANGRY,
            mouth = MouthShape.POUT, cheeks = 2, extras = listOf(Extra.PUFF), body = BodyMotion.NONE,
        )
        // Dissolution : le sable fond et ne coule plus.
        Mood.MELT -> MoodLook(
            color = 0xFFA9B8CCL, eyes = Eyes.HALF, brows = Brows.SAD, mouth = MouthShape.WAVE,
            extras = listOf(Extra.TEAR), body = BodyMotion.WOBBLE, flow = SandFlow.STOP, melted = true,
        )
    }
}
