package fr.quavivia.kairos.data.sync

import java.security.cert.CertificateException
import java.security.cert.X509Certificate
import javax.net.ssl.X509TrustManager

/**
 * Gestionnaire de confiance du client WebDAV. Le certificat serveur est accepté si son
 * SHA-256 correspond à l'empreinte épinglée ; sinon on délègue au gestionnaire par défaut
 * (CA système). [lastSeen] se remplit pour l'UI (passe « approuver cette empreinte »).
 * Un cert refusé par le CA système et non approuvé échoue : Kairos n'ignore pas les
 * erreurs TLS en silence.
 */
class PinningTrustManager(
    private val delegate: X509TrustManager,
    private val pinnedSha256: String,
) : X509TrustManager {

    /** Dernier certificat serveur rencontré. */
    @Volatile
    var lastSeen: CertificateInfo? = null
        private set

    /** Vrai si la dernière poignée de main a été acceptée via l'empreinte épinglée
     * (un cert auto-signé ou renouvelé), sans passer par le CA système. */
    @Volatile
    var pinnedMatched: Boolean = false
        private set

    /** Cert différent de l'empreinte épinglée mais accepté par le CA système : il faut
     * alors mettre l'épingle à jour. */
    @Volatile
    var renewed: CertificateInfo? = null
        private set

    @Throws(CertificateException::class)
    override fun checkClientTrusted(chain: Array<X509Certificate>, authType: String) {
        delegate.checkClientTrusted(chain, authType)
    }

    @Throws(CertificateException::class)
    override fun checkServerTrusted(chain: Array<X509Certificate>, authType: String) {
        val leaf = chain.first()
        val info = WebDavClient.info(leaf)
        lastSeen = info
        if (pinnedSha256.isNotBlank() && info.sha256 == pinnedSha256) {
            pinnedMatched = true
            return
        }
        pinnedMatched = false
        @Suppress("TooGenericExceptionCaught")
        try {
            delegate.checkServerTrusted(chain, authType)
        } catch (e: CertificateException) {
            // N'échouer que si le cert n'est pas approuvé : avec une empreinte épinglée,
            // CertificateChangedException (l'utilisateur peut approuver le nouveau) ;
            // sans épingle, UntrustedCertificateException (l'utilisateur peut approuver).
            if (pinnedSha256.isNotBlank()) {
                throw CertificateException(CertificateChangedException(info))
            }
            throw CertificateException(UntrustedCertificateException(info))
        }
        // Le CA système a accepté un cert différent de l'empreinte épinglée : on le
        // signale pour que l'épingle puisse être rafraîchie.
        if (pinnedSha256.isNotBlank()) renewed = info
    }

    override fun getAcceptedIssuers(): Array<X509Certificate> = delegate.acceptedIssuers
}
