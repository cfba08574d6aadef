package fr.quavivia.kairos.domain

/**
 * Plan d'alarme d'un jalon.
 * Tous les instants sont en epoch-millis.
 */
data class MilestonePlan(
    val trigger: Long,
    val fires: List<Long>,
    val conflict: Boolean = false,
    val exemptAt: Long? = null,
    val sundayAlertAt: Long? = null,
)
