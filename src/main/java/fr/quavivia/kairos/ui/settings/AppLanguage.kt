package fr.quavivia.kairos.ui.settings

/**
 * Langue de l'interface. [tag] est une étiquette de langue (`"fr"`, `"en"`) ;
 * un tag vide désigne « suivre la langue du système ».
 */
enum class AppLanguage(val tag: String) { SYSTEM(""), FRENCH("fr"), ENGLISH("en") }
