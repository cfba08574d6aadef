/*
 * Checks UpdateRules, the pure logic behind update checks, as a set of separate cases. The cases
 * compare lot names, parse a release description and a beta entry, pick or keep a release, and
 * decide step by step whether to notify. They also clean and format the code a user types. Each
 * test builds its inputs inline, with the defaults of decide describing a lot 23 that has not yet
 * been notified.
 */
package fr.quavivia.kairos.domain.update

import fr.quavivia.kairos.domain.NotificationWindow
import fr.quavivia.kairos.domain.update.NotifyDecision.*
import fr.quavivia.kairos.domain.update.UpdateRules as U
import org.junit.Assert.*
import org.junit.Test

class UpdateRulesTest {
    private val sha = "ab".repeat(32)
    private fun rel(lot: String, beta: Boolean = false) =
        Release(lot, (if (beta) "beta/" else "") + "Kairos-derniere-Lot-$lot.apk", sha, beta)

    @Test fun lotsCompareByNumberThenLetter() {
        // The number compares first (22b is newer than 9z), then the letter, with any letter newer
        // than none. Letter case is ignored (22b and 22B are equal), and "x1" is not newer than
        // "1".
        val pairs = listOf("22c" to "22b", "22b" to "9z", "22A" to "22", "22" to "22a", "22b" to "22B", "x1" to "1")
        assertEquals(listOf(true, true, true, false, false, false), pairs.map { (r, l) -> U.newer(r, l) })
        // "dev" yields a local lot that any numbered lot is newer than.
        assertTrue(U.newer("1", U.localLot("dev")))
        // The name is trimmed, the leading words are dropped and the letter is lowercased, giving
        // "22c".
        assertEquals("22c", U.localLot("Kairos 1.4 22C "))
    }

    @Test fun releaseEntriesMustAgreeOnLotFileAndDigest() {
        val file = "Kairos-derniere-Lot-22c.apk"
        // Spaces around "=" and uppercase in the lot and digest are accepted, and a trailing line
        // with no "=" is ignored.
        assertEquals(rel("22c"), U.parseLatest("lot = 22C\nfichier=$file\nsha256=${sha.uppercase()}\nnote"))
        // Rejected when the lot disagrees with the file name, when the digest is short, or when
        // the lot line is missing.
        assertNull(U.parseLatest("lot=22b\nfichier=$file\nsha256=$sha"))
        assertNull(U.parseLatest("lot=22c\nfichier=$file\nsha256=${sha.drop(1)}"))
        assertNull(U.parseLatest("fichier=$file\nsha256=$sha"))
        // The beta file must start with "beta/" after trimming; without that prefix there is no
        // release.
        assertEquals(rel("22c", true), U.betaRelease(" 22C", " beta/$file ", sha))
        assertNull(U.betaRelease("22c", file, sha))
    }

    @Test fun pickAndKeepTheNewestKnownRelease() {
        // The newer beta (23) is picked only with betaOn. A beta older than the stable release
        // (21) is never picked.
        assertEquals(rel("23", true), U.pick(rel("22c"), rel("23", true), "22", betaOn = true))
        assertEquals(rel("22c"), U.pick(rel("22c"), rel("23", true), "22", betaOn = false))
        assertEquals(rel("22c"), U.pick(rel("22c"), rel("21", true), "22", betaOn = true))
        // A newly found newer release replaces the kept one. With nothing new, the old one is kept
        // unless it was answered or is already installed.
        assertEquals(rel("23"), U.keepFound(rel("22c"), rel("23"), answered = false, installed = "22"))
        assertEquals(rel("22c"), U.keepFound(rel("22c"), null, answered = false, installed = "22"))
        assertNull(U.keepFound(rel("22c"), null, answered = true, installed = "22"))
        assertNull(U.keepFound(rel("22c"), null, answered = false, installed = "22c"))
        assertTrue(U.bannerShown(rel("23"), false))
        assertFalse(U.bannerShown(rel("23"), true) || U.bannerShown(null, false))
        assertTrue(U.checkButtonShown(null, false))
        assertFalse(U.checkButtonShown(rel("23"), true))
        // Due from 300,000 ms (five minutes) after the last check, not 1 ms sooner.
        assertTrue(U.autoDue(300_000, 0))
        assertFalse(U.autoDue(299_999, 0))
    }

    /**
     * A full-day window, so the window alone never blocks unless a test passes another.
     */
    private val w = NotificationWindow(0, 1439)
    private fun decide(lot: String = "23", notified: String = "22", shownFor: String = "", shownAt: Long = 0,
                       now: Long = 50_000_000, minute: Int = 600, window: NotificationWindow = w, open: Boolean = false) =
        U.notifyDecision(lot, notified, shownFor, shownAt, now, minute, window, open)

    @Test fun notifyDecisionTestsInOrder() {
        // Checks run in order: a blank lot gives NO_VERSION even with the app open, and an already
        // notified lot beats the open app.
        assertEquals(NO_VERSION, decide(lot = " ", open = true))
        assertEquals(ALREADY_NOTIFIED, decide(notified = "23", open = true))
        assertEquals(APP_OPEN, decide(open = true, minute = 0))
        // With the banner shown for this lot at now, notifying waits. It still waits while less
        // than AFTER_WINDOW_MS has passed; at exactly AFTER_WINDOW_MS it notifies.
        assertEquals(WAIT_AFTER_WINDOW, decide(shownFor = "23", shownAt = 50_000_000, minute = 0))
        assertEquals(WAIT_AFTER_WINDOW, decide(shownFor = "23", shownAt = 50_000_001 - U.AFTER_WINDOW_MS))
        assertEquals(NOTIFY, decide(shownFor = "23", shownAt = 50_000_000 - U.AFTER_WINDOW_MS))
        // A shown time after now, or a banner shown for another lot, does not hold back the
        // notice.
        assertEquals(NOTIFY, decide(shownFor = "23", shownAt = 50_000_001))
        assertEquals(NOTIFY, decide(shownFor = "22", shownAt = 50_000_000))
        // Even with the full-day window, minute 419 is outside hours, 1260 is inside and 1261
        // outside. With the default window, 480 is outside.
        assertEquals(OUTSIDE_HOURS, decide(minute = 419))
        assertEquals(NOTIFY, decide(minute = 1260))
        assertEquals(OUTSIDE_HOURS, decide(minute = 1261))
        assertEquals(OUTSIDE_HOURS, decide(minute = 480, window = NotificationWindow()))
        assertTrue(U.inAppDue("23", "22") && !U.inAppDue("23", "23") && !U.inAppDue("", "22"))
    }

    @Test fun codesAreCleanedFormattedAndTriedWithoutTheDash() {
        // Letters are uppercased, spaces and symbols dropped and dashes kept; the result is capped
        // at 24 characters.
        assertEquals("TJ-UH8", U.normalizeCode(" tj-uh 8!"))
        assertEquals(24, U.normalizeCode("A".repeat(30)).length)
        // Typing a third character after "TJ" inserts a dash, while deleting back to "TJ-" keeps
        // it.
        assertEquals("TJ-U", U.formatCodeInput("TJ", "tju"))
        assertEquals("TJ-", U.formatCodeInput("TJ-U", "TJ-"))
        // Without a dash in the previous text, only the invalid "!" is removed; "T1U" gets no
        // dash.
        assertEquals("TJU", U.formatCodeInput("TJU", "TJU!"))
        assertEquals("T1U", U.formatCodeInput("T1", "T1U"))
        // A pasted 24-character code gets a dash after two characters and is cut to 24 characters
        // in all.
        assertEquals("AB-" + "C".repeat(21), U.formatCodeInput("", "AB" + "C".repeat(22)))
        // A code with one dash is tried first as typed, then without the dash. Codes with no dash
        // or with several dashes are tried only as they are. Nothing usable gives an empty list.
        assertEquals(listOf("TJ-UH8", "TJUH8"), U.codeCandidates(" tj-uh8"))
        assertEquals(listOf("TJUH8"), U.codeCandidates("TJUH8"))
        assertEquals(listOf("TJ-U-H"), U.codeCandidates("TJ-U-H"))
        assertEquals(emptyList<String>(), U.codeCandidates(" ! "))
    }
}
