package fr.quavivia.kairos.ui.mascot

/**
 * Le débit du sable.
 */
enum class SandFlow { SLOW, FAST, POUR, STOP }
