/*
 * Closed set of actions the app can be launched with. Being sealed, an exhaustive when over it
 * must cover every variant.
 */
package fr.quavivia.kairos.ui

import android.net.Uri

/**
 * Action transmise au lancement de l'application.
 */
sealed interface LaunchAction {
    /**
     * Unlike OpenEvent, the event id may be null here.
     */
    data class WidgetAdd(val eventId: String?) : LaunchAction
    data class ImportFile(val uri: Uri) : LaunchAction
    data object ShowUpdate : LaunchAction
    data object OpenNextEvent : LaunchAction
    data object NewEvent : LaunchAction
    data class OpenEvent(val eventId: String) : LaunchAction
    data object OpenSync : LaunchAction
}
