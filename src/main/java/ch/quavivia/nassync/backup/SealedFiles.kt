package ch.quavivia.nassync.backup

/** Reconnaît et ouvre les fichiers scellés ; un fichier en clair passe tel quel. */
object SealedFiles {
    fun isSealed(bytes: ByteArray): Boolean = SealedFile.parse(bytes) != null

    /** Le contenu en clair : chaque lecteur de [readers] est essayé jusqu'à ce qu'un l'ouvre. */
    fun open(bytes: ByteArray, readers: List<BackupCipher>): ByteArray {
        val sealed = SealedFile.parse(bytes) ?: return bytes
        if (readers.isEmpty()) throw PassphraseRequiredException()
        return readers.firstNotNullOfOrNull { it.open(sealed) } ?: throw WrongPassphraseException()
    }
}
