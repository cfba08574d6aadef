package ch.quavivia.nassync.backup

import java.time.LocalDate

/** Un nom de sauvegarde décomposé ([BackupNames.parse]) ; [time] `HHMM[SS]`, vide dans l'ancien format. */
data class BackupInfo(
    val name: String,
    val date: LocalDate,
    val device: String,
    val beforeRestore: Boolean,
    val time: String,
)
