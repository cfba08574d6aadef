package fr.quavivia.kairos.ui.mascot

/** Extra composited elements. */
enum class Extra { CLOCK, STEAM, TEAR, SWEAT, ZZZ, CONFETTI, PARTY_HAT, SPARKLE, SYNC, BADGE, NIGHTCAP, TEA, PUFF }
