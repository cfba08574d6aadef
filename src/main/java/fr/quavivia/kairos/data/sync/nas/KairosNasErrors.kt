package fr.quavivia.kairos.data.sync.nas

import ch.quavivia.nassync.net.NasResult
import fr.quavivia.kairos.data.sync.CertificateChangedException
import fr.quavivia.kairos.data.sync.CertificateInfo
import fr.quavivia.kairos.data.sync.DavHttpException
import fr.quavivia.kairos.data.sync.UntrustedCertificateException
import java.io.IOException
import java.net.ConnectException

/** Traduit un [NasResult] du module en l'exception correspondante de Kairos. */
internal object KairosNasErrors {
  /**
   * `NasResult.Unreachable` -> java.net.ConnectException, refusé -> DavHttpException(code),
   * certificat -> les exceptions de confiance de Kairos, échec -> DavHttpException(code)
   * ou IOException.
   */
  fun map(r: NasResult): IOException = when (r) {
    is NasResult.Unreachable -> ConnectException("NAS unreachable")
    is NasResult.AuthRefused -> DavHttpException(r.code, "refused")
    is NasResult.CertUnknown -> {
      val cert = CertificateInfo(r.fingerprint, r.subject, r.issuer, r.notAfter)
      if (r.changed) CertificateChangedException(cert) else UntrustedCertificateException(cert)
    }
    is NasResult.Failed ->
      if (r.code > 0) DavHttpException(r.code, "failed") else IOException(r.detail.take(60))
    NasResult.Ok -> IOException("NAS: unexpected")
  }

}
