package fr.quavivia.kairos.domain

/**
 * Le contexte observé auquel [MoodRules] réagit — du pur contexte, jamais une humeur.
 *
 *  - [minuteOfDay] : l'heure courante en minutes depuis minuit, comparée à [window].
 *  - [window] : la fenêtre de notification de Néo.
 *  - [syncing] : une synchro est en cours.
 *  - [realSyncError] : la dernière synchro a échoué pour une vraie raison.
 *  - [calm] : pas de travail sur le feu.
 *  - [dayWithTasksLeft] : il reste des tâches sur la journée affichée.
 *  - [pouting] : Néo boude.
 */
data class MoodContext(
    val minuteOfDay: Int,
    val window: NotificationWindow,
    val syncing: Boolean = false,
    val realSyncError: Boolean = false,
    val calm: Boolean = false,
    val dayWithTasksLeft: Boolean = false,
    val pouting: Boolean = false,
)
