package ch.quavivia.nassync.tech

/**
 * Renommages de dossiers techniques prévus par app (clé [ch.quavivia.nassync.SyncHost.renameKey]).
 * Un plan ne s'applique qu'une fois sa liste reçue en entier ([Plan.listReceived]).
 */
object RenamePlans {
    /** Un dossier à renommer, chemins relatifs à la racine de l'app. */
    data class Rename(val from: String, val to: String)

    data class Plan(val renames: List<Rename>, val listReceived: Boolean)

    private val plans = HashMap<String, Plan>()

    /** Le plan de l'app [key] ; null : rien de prévu. */
    fun of(key: String): Plan? = synchronized(plans) { plans[key] }
}
