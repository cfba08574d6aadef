package fr.quavivia.kairos.data.repo

/** Catégorie de données Kairos modifiées. */
enum class DataChange { EVENTS, TEMPLATES, SETTINGS, SYNC }
