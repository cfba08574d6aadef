package fr.quavivia.kairos.data.sync

import fr.quavivia.kairos.data.db.KairosDatabase

/** Vide les tables synchronisées. */
internal fun KairosDatabase.clearSyncedTables() {
    val sql = openHelper.writableDatabase
    // Also empties sync_base, conflicts and reminder_state, so no earlier merge base or conflict
    // survives.
    listOf(
        "categories", "events", "milestones", "tasks", "equipment",
        "templates", "template_milestones", "template_tasks", "template_equipment", "budget_items",
        "sync_base", "conflicts", "reminder_state",
    ).forEach { sql.execSQL("DELETE FROM $it") }
}
