/*
 * Maps a NasResult to a Problem and a Health, with no Android dependencies. healthOf relies on
 * problemOf, so a failure that problemOf classes as NONE is shown as out of reach rather than as
 * an error.
 */
package ch.quavivia.nassync.status

import ch.quavivia.nassync.net.FORMAT_UNREADABLE
import ch.quavivia.nassync.net.HTTP_REFUSED
import ch.quavivia.nassync.net.LAYOUT_ASK
import ch.quavivia.nassync.net.LAYOUT_MOVED
import ch.quavivia.nassync.net.NasResult
import ch.quavivia.nassync.net.UPDATE_NEEDED

/** Règles PURES de diagnostic — testables sans Android. */
object HealthRules {
    /**
     * Unreachable hosts, a moved layout and busy servers (5xx, 429, 423) give NONE, so they never
     * appear as problems the user must fix.
     */
    fun problemOf(r: NasResult): Problem = when (r) {
        NasResult.Ok -> Problem.NONE
        is NasResult.Unreachable -> Problem.NONE
        is NasResult.AuthRefused -> Problem.AUTH
        is NasResult.CertUnknown -> if (r.changed) Problem.CERT_CHANGED else Problem.CERT
        is NasResult.Failed -> when (r.code) {
            // These codes are matched before the 500..599 range, so 501 gives NOT_WEBDAV and 507
            // gives FULL, while 503 falls through to NONE.
            405, 501 -> Problem.NOT_WEBDAV
            507 -> Problem.FULL
            HTTP_REFUSED -> Problem.HTTP_REFUSED
            UPDATE_NEEDED -> Problem.UPDATE
            FORMAT_UNREADABLE -> Problem.FORMAT
            LAYOUT_ASK -> Problem.LAYOUT
            LAYOUT_MOVED -> Problem.NONE
            in 500..599, 429, 423 -> Problem.NONE // saturé/occupé
            else -> Problem.OTHER
        }
    }

    /**
     * partial changes the result only when r is Ok.
     */
    fun healthOf(r: NasResult, waiting: Boolean, partial: Boolean = false, outOfReach: Boolean = false): Health =
        when {
            // Must come before the plain Ok check, which would otherwise match a partial success
            // first.
            r == NasResult.Ok && partial -> Health.PARTIAL
            r == NasResult.Ok -> Health.OK
            r is NasResult.Unreachable -> Health.OUT_OF_REACH
            // Faute sans problème identifié : traitée comme hors de portée.
            problemOf(r) == Problem.NONE -> Health.OUT_OF_REACH
            else -> Health.ERROR
        }
}
