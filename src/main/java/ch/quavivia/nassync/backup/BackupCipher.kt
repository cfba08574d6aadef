package ch.quavivia.nassync.backup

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
 * Backups chiffrés par mot de passe : dérivation de clé puis AES-256-GCM.
 * Le fichier est une enveloppe JSON (sel, iv et données en base64).
 *
 * Garanties :
 * - le tag GCM authentifie tout (un seul bit modifié -> échec, jamais un
 *   contenu silencieusement faux) ;
 * - l’id d’enveloppe est lié en AAD : un fichier ne s’ouvre pas sous
 *   l’enveloppe d’une autre app, et inversement ;
 * - les clés dérivées sont mémoïsées par (sel, itérations), et la clé dérivée
 *   n’est jamais écrite dans le JSON. Le mot de passe reste cependant en
 *   mémoire pour la vie de cette instance ;
 * - le mot de passe passe par Unicode NFC : le même mot tapé sur des claviers
 *   différents produit les mêmes octets.
 */
class BackupCipher(
    passphrase: String,
    val envelopeId: String = ENVELOPE_ID,
    private val iterations: Int = DEFAULT_ITERATIONS
) {
    private val secret = Normalizer.normalize(passphrase, Normalizer.Form.NFC).toCharArray()
    private val salt = randomBytes(SALT_BYTES)
    private val keys = ConcurrentHashMap<String, SecretKey>()

    /** Dérivation coûteuse, mémoïsée par (itérations, sel). */
    private fun key(salt: ByteArray, iterations: Int): SecretKey {
        val cacheKey = "$iterations:${encode(salt)}"
        return keys.getOrPut(cacheKey) {
            val spec = PBEKeySpec(secret, salt, iterations, KEY_BITS)
            try {
                SecretKeySpec(SecretKeyFactory.getInstance(KDF).generateSecret(spec).encoded, "AES")
            } finally {
                spec.clearPassword()
            }
        }
    }

    fun seal(plain: ByteArray): ByteArray {
        val iv = randomBytes(IV_BYTES)
        val cipher = Cipher.getInstance(TRANSFORMATION).apply {
            init(Cipher.ENCRYPT_MODE, key(salt, iterations), GCMParameterSpec(TAG_BITS, iv))
            updateAAD(envelopeId.toByteArray())
        }
        return SealedFile(
            app = envelopeId,
            VERSION,
            iterations = iterations,
            salt = encode(salt),
            iv = encode(iv),
            data = encode(cipher.doFinal(plain))
        ).toJson().toByteArray()
    }

    /** Les octets en clair, ou null pour TOUT échec d’ouverture (mauvais
     *  mot de passe, corruption, autre enveloppe, format invalide). */
    internal fun open(sealed: SealedFile): ByteArray? {
        if (sealed.iterations !in 1..MAX_ITERATIONS || sealed.app != envelopeId) return null
        return try {
            val cipher = Cipher.getInstance(TRANSFORMATION).apply {
                init(
                    Cipher.DECRYPT_MODE,
                    key(decode(sealed.salt), sealed.iterations),
                    GCMParameterSpec(TAG_BITS, decode(sealed.iv))
                )
                updateAAD(envelopeId.toByteArray())
            }
            cipher.doFinal(decode(sealed.data))
        } catch (_: GeneralSecurityException) {
            null // mauvais mot de passe ou fichier altéré : le GCM refuse
        } catch (_: IllegalArgumentException) {
            null // base64 invalide (format)
        }
    }

    companion object {
        const val VERSION = 1
        const val ENVELOPE_ID = "kairos-encrypted"

        /** Itérations par défaut de la dérivation. */
        const val DEFAULT_ITERATIONS = 600_000

        /** Longueur minimale d’un mot de passe accepté. */
        const val MIN_PASSPHRASE_LENGTH = 10

        fun isAcceptable(passphrase: String) = passphrase.length >= MIN_PASSPHRASE_LENGTH

        /** Borne haute des itérations acceptées à l’ouverture. */
        private const val MAX_ITERATIONS = 10_000_000

        private const val TRANSFORMATION = "AES/GCM/NoPadding"
        private const val KDF = "PBKDF2WithHmacSHA256"
        private const val SALT_BYTES = 16
        private const val IV_BYTES = 12
        private const val KEY_BITS = 256
        private const val TAG_BITS = 128

        private val random = SecureRandom()
        private fun randomBytes(size: Int) = ByteArray(size).also(random::nextBytes)

        private fun encode(bytes: ByteArray) = Base64.getEncoder().encodeToString(bytes)
        private fun decode(text: String) = Base64.getDecoder().decode(text)
    }
}
