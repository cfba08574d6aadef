package fr.quavivia.kairos.ui.event

/**
 * Callbacks de navigation de l'écran de détail d'un événement.
 */
data class EventDetailActions(
    val onBack: (() -> Unit)?,
    val onEdit: (String) -> Unit,
    val onOpenDayJ: (String) -> Unit,
    val onOpenEvent: (String) -> Unit,
    /** Appelé une fois l'événement supprimé. */
    val onDeleted: () -> Unit,
    /** Ouvre un modèle à partir de son identifiant. */
    val onOpenTemplate: (String) -> Unit,
)
