/*
 * Exercises the NAS sync rules as plain JVM calls, with no server. It covers which URLs may use
 * plain HTTP and how a typed address parses back into a URL. It checks how backup file names carry
 * date, device and a before-restore flag, which of them a retention pass deletes, and when a
 * deletion needs confirmation. It also seals and reopens backups with passphrases, tests
 * quiet-hour windows across midnight, and judges certificate pins per address while a legacy
 * whole-certificate pin is phased out.
 */
package ch.quavivia.nassync

import ch.quavivia.nassync.address.HttpRule
import ch.quavivia.nassync.address.NasAddress
import ch.quavivia.nassync.backup.BackupCipher
import ch.quavivia.nassync.backup.BackupNames
import ch.quavivia.nassync.backup.SealedFiles
import ch.quavivia.nassync.backup.WrongPassphraseException
import ch.quavivia.nassync.guard.DeleteGuard
import ch.quavivia.nassync.net.PinRules
import ch.quavivia.nassync.policy.QuietHours
import java.time.LocalDate
import java.time.LocalDateTime
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

/** The transport rules that need no server; plain JVM (org.json comes with android-all). */
class NasRulesTest {

    @Test
    fun plainHttpGoesOnlyToPrivateHosts() {
        // Plain HTTP passes for a private IPv4 address, for a .lan name checked without resolving,
        // and for a unique-local IPv6 address. The same private address is refused when the second
        // argument is 3, and HTTPS to a public name passes at 3.
        assertTrue(HttpRule.allowed("http://192.168.1.20:5005", 1))
        assertTrue(HttpRule.allowed("http://nas.lan:5005", 1, resolve = false))
        assertTrue(HttpRule.allowed("http://[fd12::3]:5005", 2))
        assertFalse(HttpRule.allowed("http://192.168.1.20:5005", 3))
        assertFalse(HttpRule.allowed("http://nas.example.com:5005", 1, resolve = false))
        assertTrue(HttpRule.allowed("https://nas.example.com:5006", 3))
        // Addresses typed in full are split into host, scheme, port and folder.
        val (a, folder) = NasAddress.parse("http://nas.lan:5005/Apps/Kairos+Test/")!!
        // urlWith rebuilds exactly the typed URL from the parsed address and folder, so the "+" in
        // the folder and the trailing slash survive the round trip.
        assertEquals("http://nas.lan:5005/Apps/Kairos+Test/", a.urlWith(folder))
        // A folder with a stray percent sign is no valid entry.
        assertNull(NasAddress.parse("http://nas.lan:5005/Apps/100%"))
        // The address was parsed as https, yet after it is switched to http, needsHttps is true
        // for the public address 8.8.4.4.
        assertTrue(NasAddress.parse("https://8.8.4.4", defaultHttps = false)!!.first.copy(https = false).needsHttps)
    }

    @Test
    fun backupNamesRetentionGuardAndCipher() {
        val name = BackupNames.name(LocalDateTime.of(2026, 3, 4, 5, 6, 7), "Pixel 7 d'Ana", ".json", beforeRestore = true)
        // Spaces and the apostrophe in the device name each become a hyphen: "Pixel 7 d'Ana"
        // becomes "Pixel-7-d-Ana". The time is written as 050607 after an underscore, and
        // beforeRestore adds "_avant-restauration" before the extension.
        assertEquals("2026-03-04_050607_Pixel-7-d-Ana_avant-restauration.json", name)
        val info = BackupNames.parse(name)!!
        assertEquals(LocalDate.of(2026, 3, 4), info.date)
        assertEquals("Pixel-7-d-Ana", info.device)
        assertTrue(info.beforeRestore)

        val today = LocalDate.of(2026, 6, 30)
        // One copy a day for 400 days: 14 days kept whole, then one a week, then one a month.
        val names = (0L until 400L).map { BackupNames.name(today.minusDays(it).atTime(12, 0), "tab", "json") }
        val del = BackupNames.toDelete(names, today).toSet()
        val kept = names.filterNot { it in del }.map { BackupNames.parse(it)!!.date }
        assertTrue(kept.containsAll((0L..14L).map { today.minusDays(it) }))
        // Nothing older than a year is kept, although the 400 daily copies reach back to day 399.
        assertTrue(kept.none { it.isBefore(today.minusYears(1)) })
        // The bounds are 14 + 8 = 22 up to 14 + 8 + 12 = 34 kept copies out of 400. This leaves
        // room for where toDelete draws its week and month boundaries.
        assertTrue(kept.size in 14 + 8..14 + 8 + 12)
        // Ten copies from the last ten days all fall in the kept-whole span. A name that does not
        // parse, such as "notes.txt", is not offered for deletion.
        assertTrue(BackupNames.toDelete(names.take(10) + "notes.txt", today).isEmpty())
        // A daily rotation deletes one copy; a big purge waits for confirmation.
        assertFalse(DeleteGuard.needsConfirm(1, 30))
        // The purge computed above, hundreds of the 400 copies, needs confirmation. So does 3 out
        // of 4, while 1 out of 30 does not.
        assertTrue(DeleteGuard.needsConfirm(del.size, names.size))
        assertTrue(DeleteGuard.needsConfirm(3, 4))

        val plain = "{\"events\":[]}".toByteArray()
        // The seal uses 1000 iterations. The right-phrase cipher that later opens it is built
        // without that count.
        val sealed = BackupCipher("phrase secrète longue", "kairos-encrypted", 1000).seal(plain)
        assertTrue(SealedFiles.isSealed(sealed))
        // open tries the ciphers in list order. The wrong phrase comes first, and the right one
        // still returns the original bytes.
        assertArrayEquals(plain, SealedFiles.open(sealed, listOf(BackupCipher("autre phrase", iterations = 1000), BackupCipher("phrase secrète longue"))))
        // When every cipher has the wrong phrase, open throws WrongPassphraseException.
        assertThrows(WrongPassphraseException::class.java) { SealedFiles.open(sealed, listOf(BackupCipher("autre phrase"))) }
        // Bytes that were never sealed come back unchanged, even with no cipher given.
        assertArrayEquals(plain, SealedFiles.open(plain, emptyList()))
    }

    @Test
    fun quietHoursWrapMidnight() {
        // All arguments are minutes since midnight: start, end, then the moment. The 22:00 to
        // 07:00 window wraps past midnight, so 23:00 and 06:59 are inside, while 07:00, the end
        // itself, is outside.
        assertTrue(QuietHours.inside(22 * 60, 7 * 60, 23 * 60))
        assertTrue(QuietHours.inside(22 * 60, 7 * 60, 6 * 60 + 59))
        assertFalse(QuietHours.inside(22 * 60, 7 * 60, 7 * 60))
        assertFalse(QuietHours.inside(22 * 60, 7 * 60, 12 * 60))
        // The same-day window 13:00 to 14:00 holds 13:30. Equal start and end give an empty window
        // rather than a whole day.
        assertTrue(QuietHours.inside(13 * 60, 14 * 60, 13 * 60 + 30))
        assertFalse(QuietHours.inside(13 * 60, 13 * 60, 13 * 60))
    }

    @Test
    fun pinsPerAddressAndLegacyMigration() {
        val home = "https://192.168.1.20:5006"; val vpn = "https://nas.vpn.lan:5006"
        val pins = mapOf("$home/" to "AA:BB")
        // Pins are keyed by address with a trailing slash, and fingerprints match without regard
        // to case, so "aa:bb" is PINNED against "AA:BB".
        assertEquals(PinRules.Why.PINNED, PinRules.judge(home, "aa:bb", "W", pins, ""))
        // The pinned key seen at another address is reported as such, not treated as that
        // address's pin.
        assertEquals(PinRules.Why.SAME_KEY_OTHER_ADDRESS, PinRules.judge(vpn, "AA:BB", "W", pins, ""))
        assertEquals(PinRules.Why.NONE, PinRules.judge(home, "CC:DD", "W", pins, ""))
        // With no key pins, the fourth argument is matched against the legacy fingerprint in the
        // fifth.
        assertEquals(PinRules.Why.LEGACY, PinRules.judge(vpn, "CC:DD", "W1", emptyMap(), "W1"))
        assertTrue(PinRules.changed(home, pins, ""))
        assertFalse(PinRules.changed(vpn, pins, ""))
        // The legacy whole-certificate pin goes once every HTTPS address has its own key pin.
        val half = PinRules.merge(emptyMap(), mapOf(home to "aa:bb"), "W1", listOf(home, vpn, "http://192.168.1.20:5005"))!!
        assertEquals("W1", half.second)
        // Once the VPN address has its own pin too, the legacy value becomes empty. pinOf finds
        // the stored pin under the address with a trailing slash.
        val all = PinRules.merge(half.first, mapOf(vpn to "AA:BB"), "W1", listOf(home, vpn, "http://192.168.1.20:5005"))!!
        assertEquals("", all.second)
        assertEquals("AA:BB", PinRules.pinOf("$vpn/", all.first))
        // A merge that adds nothing new returns null.
        assertNull(PinRules.merge(all.first, mapOf(vpn to "AA:BB"), "", listOf(home, vpn)))
    }
}
