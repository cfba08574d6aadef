package fr.quavivia.kairos.data.sync

import java.io.IOException

/** The server certificate differs from the trusted one. */
class CertificateChangedException(val certificate: CertificateInfo) :
    IOException("Certificate changed")
