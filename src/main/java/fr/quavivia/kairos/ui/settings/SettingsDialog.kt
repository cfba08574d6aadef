package fr.quavivia.kairos.ui.settings

import fr.quavivia.kairos.data.db.CategoryEntity
import fr.quavivia.kairos.data.settings.MilestoneSpec

/** Dialogue actuellement ouvert dans l'écran des réglages. */
private sealed interface SettingsDialog {
    /**
     * A single value holds the dialog state, so at most one dialog is open.
     */
    data object DeviceName : SettingsDialog
    data class Time(val which: String, val minutes: Int) : SettingsDialog
    data object Birthday : SettingsDialog
    data class Category(val category: CategoryEntity?) : SettingsDialog
    /**
     * Index and spec are both nullable; handle each null case.
     */
    data class DefaultMilestone(val index: Int?, val spec: MilestoneSpec?) : SettingsDialog
}
