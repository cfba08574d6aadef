package fr.quavivia.kairos.ui.mascot

import androidx.compose.ui.graphics.Color

/** Une particule décorative : position de départ, décalage, vitesse, dérive, taille, rotation et couleur. */
private data class Particle(
    val x: Float,
    val delay: Float,
    val speed: Float,
    val drift: Float,
    val size: Float,
    val rotation: Float,
    val spin: Float,
    val color: Color,
)
