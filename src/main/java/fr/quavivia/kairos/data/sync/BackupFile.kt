package fr.quavivia.kairos.data.sync

/** One backup file: its destination and its name. */
data class BackupFile(val destination: String, val name: String)
