package fr.quavivia.kairos.ui.mascot

/** The body's behaviour. */
enum class BodyMotion { BREATHE, HOPS, HOP, SHAKE, TREMBLE, SINK, WOBBLE, NONE }
