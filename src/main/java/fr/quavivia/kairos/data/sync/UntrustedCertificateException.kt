package fr.quavivia.kairos.data.sync

import java.io.IOException

/**
 * Thrown when the server certificate isn't trusted. Carries the certificate
 * details so the caller can show them.
 */
class UntrustedCertificateException(val certificate: CertificateInfo) :
    IOException("Untrusted certificate")
