package fr.quavivia.kairos.data.sync

/** Exception : le fichier est chiffré, une passphrase manque. */
class PassphraseRequiredException : Exception("Encrypted file: passphrase required")
