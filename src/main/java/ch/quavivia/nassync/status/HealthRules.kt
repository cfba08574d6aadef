package ch.quavivia.nassync.status

import ch.quavivia.nassync.net.NasResult

/** Règles PURES de diagnostic — testables sans Android. */
object HealthRules {
    fun problemOf(r: NasResult): Problem = when (r) {
        NasResult.Ok -> Problem.NONE
        is NasResult.Unreachable -> Problem.NONE
        is NasResult.AuthRefused -> Problem.AUTH
        is NasResult.CertUnknown -> if (r.changed) Problem.CERT_CHANGED else Problem.CERT
        is NasResult.Failed -> when (r.code) {
            405, 501 -> Problem.NOT_WEBDAV
            507 -> Problem.FULL
            -2 -> Problem.HTTP_REFUSED
            -3 -> Problem.UPDATE
            -4 -> Problem.FORMAT
            -5 -> Problem.LAYOUT
            -6 -> Problem.NONE
            in 500..599, 429, 423 -> Problem.NONE // saturé/occupé
            else -> Problem.OTHER
        }
    }

    fun healthOf(r: NasResult, waiting: Boolean, partial: Boolean = false, outOfReach: Boolean = false): Health =
        when {
            r == NasResult.Ok && partial -> Health.PARTIAL
            r == NasResult.Ok -> Health.OK
            r is NasResult.Unreachable -> Health.OUT_OF_REACH
            // Faute sans problème identifié : traitée comme hors de portée.
            problemOf(r) == Problem.NONE -> Health.OUT_OF_REACH
            else -> Health.ERROR
        }
}
