/*
 * Gives each entity kind a fixed string tag, declared as compile-time constants.
 */
package fr.quavivia.kairos.data.repo

/** Types d'entités. */
object EntityTypes {
    const val EVENT = "event"
    const val MILESTONE = "milestone"
    const val TASK = "task"
    const val BUDGET = "budget"
    const val EQUIPMENT = "equipment"
    const val TEMPLATE = "template"
    /**
     * Each template kind reuses a base tag with a template_ prefix.
     */
    const val TEMPLATE_MILESTONE = "template_milestone"
    const val TEMPLATE_TASK = "template_task"
    const val TEMPLATE_EQUIPMENT = "template_equipment"
    const val CATEGORY = "category"
}
