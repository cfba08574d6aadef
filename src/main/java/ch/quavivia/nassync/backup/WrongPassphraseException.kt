package ch.quavivia.nassync.backup

/** Aucune des phrases secrètes enregistrées n'ouvre le fichier. */
class WrongPassphraseException : Exception("Encrypted backup: wrong passphrase")
