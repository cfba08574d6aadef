package fr.quavivia.kairos.ui.mascot

/** Eyebrow treatment. */
enum class Brows { NONE, ANGRY, SAD, WORRIED }
