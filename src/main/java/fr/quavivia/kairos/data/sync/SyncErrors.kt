package fr.quavivia.kairos.data.sync

import java.io.InterruptedIOException
import java.net.ConnectException
import java.net.NoRouteToHostException
import java.net.PortUnreachableException
import java.net.UnknownHostException

/**
 * Classification des échecs de synchronisation : erreurs *réelles* vs *hors de portée*.
 *
 * *Hors de portée* : un serveur injoignable (DNS, connexion refusée/coupée, pas de route,
 * délai dépassé).
 */
object SyncErrors {

    /**
     * Caps the cause walk so a long or looping chain still ends.
     */
    private const val MAX_CAUSES = 8

    /** `true` si [error] signale qu'on n'a pas internet. On remonte la chaîne des `cause`
     *  (au plus [MAX_CAUSES] maillons) et on sonde chaque maillon (UnknownHost,
     *  Connect/NoRouteToHost, PortUnreachable, InterruptedIOException).
     *
     *  @return `true` si un maillon signale une non-connexion ;
     *  @return `false` si un maillon signale une erreur *réelle*
     *      ([DavHttpException], [UntrustedCertificateException], [CertificateChangedException])
     *      avant tout maillon de non-connexion, ou si aucun maillon n'est une non-connexion.
     */
    fun isOutOfReach(error: Throwable): Boolean {
        var cause: Throwable? = error
        var depth = 0
        // The post-increment checks before counting, so at most MAX_CAUSES links are examined, 8
        // here.
        while (cause != null && depth++ < MAX_CAUSES) {
            // Links are checked from the top down, so a real error wrapping a network failure wins
            // over it.
            if (cause.isRealError()) return false
            // InterruptedIOException also covers socket timeouts, which are its subclass.
            if (cause is UnknownHostException ||
                cause is ConnectException ||
                cause is NoRouteToHostException ||
                cause is PortUnreachableException ||
                cause is InterruptedIOException
            ) return true
            cause = cause.cause
        }
        // If the chain is exhausted or cut at the cap, the failure is treated as a real error.
        return false
    }

    /** `true` si la [Throwable] est une erreur *réelle* : erreur HTTP/DAV, ou certificat
     *  non approuvé ou changé. */
    private fun Throwable.isRealError(): Boolean = when (this) {
        is DavHttpException -> true
        is UntrustedCertificateException, is CertificateChangedException -> true
        else -> false
    }
}
