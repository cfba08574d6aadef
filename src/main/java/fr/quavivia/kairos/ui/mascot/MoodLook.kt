package fr.quavivia.kairos.ui.mascot

/**
 * Ce à quoi la mascotte ressemble dans un [fr.quavivia.kairos.domain.Mood] donné.
 *
 * Tout n'est pas coloré : l'humeur est aussi une *forme* (des yeux, des sourcils, une bouche ; pas seulement
 * une teinte).
 *
 * Données PURES, sans Compose : les couleurs sont des Long ARGB, converties côté écran.
 */
data class MoodLook(
    /** Couleur d'humeur. */
    val color: Long,
    val eyes: Eyes = Eyes.OPEN,
    /** Direction du regard. */
    val lookX: Float = 0f,
    val lookY: Float = 0f,
    val brows: Brows = Brows.NONE,
    val mouth: MouthShape = MouthShape.SMILE,
    /** Joues rondes, 0 : aucune. */
    val cheeks: Int = 0,
    val extras: List<Extra> = emptyList(),
    val body: BodyMotion = BodyMotion.BREATHE,
    /** Cadence du sable, STOP = pas une goutte. */
    val flow: SandFlow = SandFlow.SLOW,
    /** Couleur du sable. */
    val sand: Long = SAND,
    /** Dissolution : sable fondu. */
    val melted: Boolean = false,
) {
    /**
     * Default sand colour for every look that does not pass its own; only FURIOUS overrides it.
     */
    companion object {
        const val SAND = 0xFFFFB68AL
    }
}
