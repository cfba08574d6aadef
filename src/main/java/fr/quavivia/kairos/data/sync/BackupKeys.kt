package fr.quavivia.kairos.data.sync

/** Passphrase usage during one backup run. */
internal data class BackupKeys(val writer: BackupCipher?, val readers: List<BackupCipher>)
