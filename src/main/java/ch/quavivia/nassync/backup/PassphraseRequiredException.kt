package ch.quavivia.nassync.backup

/** Le fichier est chiffré et aucune phrase secrète n'est enregistrée. */
class PassphraseRequiredException : Exception("Encrypted backup: passphrase required")
