package fr.quavivia.kairos.data.sync

/** An encrypted file couldn't be opened with the given passphrase. */
class WrongPassphraseException : Exception("Encrypted file: wrong passphrase")
