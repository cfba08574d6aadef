package fr.quavivia.kairos.ui.mascot

/** Forme de bouche. */
enum class MouthShape { SMILE, BIG, GRIN, FLAT, SLANT, FROWN, WAVE, SHOUT, O, POUT }
