package fr.quavivia.kairos.ui.event

/**
 * Null item type.
 */
private val NullItemType: (Any?) -> Any? = { null }
