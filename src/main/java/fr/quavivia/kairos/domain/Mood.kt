/*
 * Declares fourteen constants with no fields or methods of their own.
 */
package fr.quavivia.kairos.domain

/** Humeurs de Zeus. */
enum class Mood {
    SERENE, IMPATIENT, FURIOUS, SLEEPY, PANICKED, PARTY, WINK,
    DISAPPOINTED, WORK, WORRY, NIGHT, CALM, POUT, MELT,
}
