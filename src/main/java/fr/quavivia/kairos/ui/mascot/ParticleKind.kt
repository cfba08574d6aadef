/*
 * Kinds of decorative particle; private, so usable only within this file.
 */
package fr.quavivia.kairos.ui.mascot

private enum class ParticleKind { CONFETTI, SNOW, LEAF, HEART, EGG, NOTE }
