package fr.quavivia.kairos.data.sync

/**
 * Detects, opens and re-encrypts files stored as a [SealedFile] wrapper. A file that is not
 * sealed is passed through as is.
 */
object SealedFiles {
    /**
     * Valid JSON with another app marker counts as unsealed.
     */
    private fun parse(bytes: ByteArray): SealedFile? =
        runCatching { BundleCodec.json.decodeFromString<SealedFile>(bytes.decodeToString()) }
            .getOrNull()
            ?.takeIf { it.app == "kairos-encrypted" }

    /** Whether [bytes] parse as a sealed wrapper; no decryption is attempted. */
    fun isSealed(bytes: ByteArray): Boolean = parse(bytes) != null

    /** The plaintext hidden in [bytes], trying every cipher in [readers] until one opens it. */
    fun open(bytes: ByteArray, readers: List<BackupCipher>): ByteArray {
        val sealed = parse(bytes) ?: return bytes
        if (sealed.version > BackupCipher.VERSION) throw UnsupportedBundleException(sealed.version)
        // An empty reader list is reported as a missing passphrase, distinct from every reader
        // failing.
        if (readers.isEmpty()) throw PassphraseRequiredException()
        return readers.firstNotNullOfOrNull { it.open(sealed) } ?: throw WrongPassphraseException()
    }

    /**
     * Returns the file's new bytes when it must be resealed, or null when nothing changes. A
     * plain file with no target, or a sealed file the target can already open, is left alone.
     * The result is checked to read back to the same plaintext before it is returned.
     */
    fun reseal(bytes: ByteArray, readers: List<BackupCipher>, target: BackupCipher?): ByteArray? {
        val sealed = parse(bytes) != null
        if (!sealed && target == null) return null
        if (sealed && target?.open(parse(bytes)!!) != null) return null
        val plain = open(bytes, readers)
        // A null target writes the plaintext back, removing the encryption.
        val converted = target?.seal(plain) ?: plain
        // With a null target the result is plaintext, so opening it with no readers returns it
        // unchanged and the check still compares.
        check(open(converted, listOfNotNull(target)).contentEquals(plain)) {
            "Encrypted file cannot be read back"
        }
        return converted
    }
}
