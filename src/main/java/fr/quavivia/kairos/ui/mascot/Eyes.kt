package fr.quavivia.kairos.ui.mascot

/** Eye shape. */
enum class Eyes { OPEN, HALF, CLOSED, HAPPY, CALM, WINK, TINY }
