package fr.quavivia.kairos.data.sync

import java.security.GeneralSecurityException
import java.security.SecureRandom
import java.text.Normalizer
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap
import javax.crypto.Cipher
import javax.crypto.SecretKey
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec

/**
 * Passphrase encryption for the automatic backup. The passphrase derives a key with PBKDF2;
 * each file is sealed with AES-256-GCM under a fresh IV, so the GCM tag makes tampering and a
 * wrong passphrase detectable rather than producing garbage silently. The envelope is a JSON
 * object readers never mistake for a plaintext bundle, and a fresh salt generated here is stored
 * in it so any device with the passphrase can derive the key.
 */
class BackupCipher(
    passphrase: String,
    private val iterations: Int = DEFAULT_ITERATIONS,
) {

    /** NFC-normalized so the key does not depend on how a string was typed or pasted. */
    private val secret = Normalizer.normalize(passphrase, Normalizer.Form.NFC).toCharArray()
    /**
     * One salt per instance, so every file this instance seals shares one derived key; opening
     * uses each envelope's stored salt instead.
     */
    private val salt = randomBytes(SALT_BYTES)
    private val keys = ConcurrentHashMap<String, SecretKey>()

    /** Derive lazily, then fill the shared key cache for parallel readers. */
    private fun key(salt: ByteArray, iterations: Int): SecretKey {
        // Salt and iteration count both change the key, so both form the cache key.
        val cacheKey = "$iterations:${encode(salt)}"
        // Racing threads may each derive; putIfAbsent keeps the first, and the others return an
        // identical key.
        return keys[cacheKey] ?: run {
            val spec = PBEKeySpec(secret, salt, iterations, KEY_BITS)
            try {
                val raw = SecretKeyFactory.getInstance(KDF).generateSecret(spec).encoded
                SecretKeySpec(raw, "AES")
            } finally {
                // Clears only the spec's copy; secret stays in memory for later derivations.
                spec.clearPassword()
            }.let { key -> keys.putIfAbsent(cacheKey, key) ?: key }
        }
    }

    /** Seal the plaintext bundle bytes into the encrypted envelope's bytes. */
    fun seal(plain: ByteArray): ByteArray {
        // A fresh IV per file, since repeating an IV under the same key breaks GCM.
        val iv = randomBytes(IV_BYTES)
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.ENCRYPT_MODE, key(salt, iterations), GCMParameterSpec(TAG_BITS, iv))
        // Binds the envelope id into the tag; open must pass the same bytes or every file fails.
        cipher.updateAAD(ENVELOPE_ID.toByteArray())
        val sealed = SealedFile(
            app = ENVELOPE_ID,
            version = VERSION,
            iterations = iterations,
            salt = encode(salt),
            iv = encode(iv),
            data = encode(cipher.doFinal(plain)),
        )
        return BundleCodec.json.encodeToString(SealedFile.serializer(), sealed).toByteArray()
    }

    /** The plaintext bundle bytes, or null when the key is wrong or the envelope is tampered. */
    internal fun open(sealed: SealedFile): ByteArray? {
        // Checked before derivation: zero or negative counts are invalid for PBKDF2, and the cap
        // bounds the work a file can demand.
        if (sealed.iterations !in 1..MAX_ITERATIONS) return null

        return try {
            val cipher = Cipher.getInstance(TRANSFORMATION)
            cipher.init(
                Cipher.DECRYPT_MODE,
                key(decode(sealed.salt), sealed.iterations),
                GCMParameterSpec(TAG_BITS, decode(sealed.iv)),
            )
            cipher.updateAAD(ENVELOPE_ID.toByteArray())
            cipher.doFinal(decode(sealed.data))
        } catch (_: GeneralSecurityException) {
            // A wrong passphrase and tampering both fail the tag check here.
            null
        } catch (_: IllegalArgumentException) {
            // Malformed Base64 in salt, iv or data lands here.
            null
        }
    }

    companion object {
        /** Current PBKDF2 work. Old envelopes keep their stored count. */
        const val DEFAULT_ITERATIONS: Int = 600_000
        /** Rejects corrupt or hostile envelopes before they can demand unbounded work. */
        private const val MAX_ITERATIONS: Int = 10_000_000
        const val VERSION: Int = 1
        const val ENVELOPE_ID: String = "kairos-encrypted"
        /** Forced length check, fair for every script, including ones without case. */
        const val MIN_PASSPHRASE_LENGTH: Int = 10

        /**
         * Counts UTF-16 units of the raw input, before NFC, so a character outside the BMP counts
         * twice.
         */
        fun isAcceptable(passphrase: String): Boolean = passphrase.length >= MIN_PASSPHRASE_LENGTH

        private const val SALT_BYTES = 16
        private const val IV_BYTES = 12
        private const val TAG_BITS = 128
        private const val KEY_BITS = 256
        private const val KDF = "PBKDF2WithHmacSHA256"
        private const val TRANSFORMATION = "AES/GCM/NoPadding"

        private val random = SecureRandom()

        private fun randomBytes(size: Int): ByteArray =
            ByteArray(size).also { random.nextBytes(it) }

        private fun encode(bytes: ByteArray): String =
            Base64.getEncoder().encodeToString(bytes)

        private fun decode(text: String): ByteArray = Base64.getDecoder().decode(text)
    }
}
