package fr.quavivia.kairos.data.sync

/** Exception : le fichier n'est pas un fichier Kairos. */
class NotAKairosFileException : Exception("Not a Kairos file")
