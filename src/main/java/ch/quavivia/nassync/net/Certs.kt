package ch.quavivia.nassync.net

import java.security.MessageDigest
import java.security.cert.X509Certificate

/**
 * Dependency-free X.509 helpers: SHA-256 fingerprints of either the whole DER
 * cert or just the public key (SPKI).
 */
object Certs {
    fun spki(cert: X509Certificate): String =
        hex(MessageDigest.getInstance("SHA-256").digest(cert.publicKey.encoded))

    fun whole(cert: X509Certificate): String =
        hex(MessageDigest.getInstance("SHA-256").digest(cert.encoded))

    fun hex(b: ByteArray): String = b.joinToString(":") { "%02X".format(it) }

    /** Short human form for display: enough to eyeball, not the full hash. */
    fun short(fp: String): String {
        val bytes = fp.split(':')
        if (bytes.size <= 8) return fp
        return (bytes.take(4) + "…" + bytes.takeLast(4)).joinToString(":").replace(":…:", "…")
    }
}
