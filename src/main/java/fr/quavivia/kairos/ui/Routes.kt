/*
 * Holds the navigation route patterns and the builders that fill their placeholders, so each
 * builder's output has the same shape as its pattern; for example, event("a1") gives
 * "event/a1?addTask=false".
 */
package fr.quavivia.kairos.ui

/** Routes de navigation de l'application. */
object Routes {
    const val HOME = "home"
    const val EDIT = "edit?eventId={eventId}&templateId={templateId}"
    const val EVENT = "event/{eventId}?addTask={addTask}"
    const val DAYJ = "dayj/{eventId}"
    const val TEMPLATES = "templates"
    const val TEMPLATE = "template/{templateId}"
    const val TRASH = "trash"
    const val SETTINGS = "settings"
    const val SETTINGS_SEARCH = "settings_search"
    const val SYNC = "sync"
    const val THEMES = "themes"
    const val ONBOARDING = "onboarding"

    fun event(id: String, addTask: Boolean = false) = "event/$id?addTask=$addTask"

    /**
     * A null id is written as an empty value, so edit() with no arguments gives
     * "edit?eventId=&templateId=".
     */
    fun edit(eventId: String? = null, templateId: String? = null) =
        "edit?eventId=${eventId ?: ""}&templateId=${templateId ?: ""}"

    fun dayJ(id: String) = "dayj/$id"

    fun template(id: String) = "template/$id"
}
