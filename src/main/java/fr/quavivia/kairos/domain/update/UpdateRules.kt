package fr.quavivia.kairos.domain.update

import fr.quavivia.kairos.domain.NotificationWindow
import java.util.Locale

/**
 * Logique pure des mises à jour. Aucun Android, aucune dépendance.
 *
 * Les versions sont comparées par LOT (numéro + lettre éventuelle),
 * jamais par codeVersion.
 */
object UpdateRules {

    /** Début de la plage de notification (7 h, en minutes depuis minuit). */
    const val NOTIFY_FROM = 420
    /** Fin de la plage de notification (21 h, en minutes depuis minuit). */
    const val NOTIFY_UNTIL = 1260
    /** Attente après l'affichage de la fenêtre d'alerte à l'écran (3 h). */
    const val AFTER_WINDOW_MS: Long = 10_800_000L
    /** Cadence de la vérification automatique planifiée (5 min). */
    const val AUTO_EVERY_MS: Long = 300_000L
    /** Taille plancher plausible d'un APK. */
    const val MIN_APK_BYTES: Long = 1_000_000L

    /**
     * A lot is digits plus at most one letter, for example "22c".
     */
    private val LOT = Regex("^([0-9]+)([a-z]?)$", RegexOption.IGNORE_CASE)
    private val STABLE_FILE = Regex("^Kairos-derniere-Lot-([0-9]+[a-z]?)\\.apk$", RegexOption.IGNORE_CASE)
    private val BETA_FILE = Regex("^beta/Kairos-derniere-Lot-([0-9]+[a-z]?)\\.apk$", RegexOption.IGNORE_CASE)
    /**
     * Lowercase only, so callers lowercase the digest before matching.
     */
    private val SHA = Regex("^[0-9a-f]{64}$")

    /** Lot de l'appli depuis la fin de son versionName ("... 22c" -> "22c"), ou "". */
    fun localLot(versionName: String): String =
        Regex("([0-9]+[a-z]?)\\s*$", RegexOption.IGNORE_CASE)
            .find(versionName.trim())?.groupValues?.get(1)?.lowercase() ?: ""

    /** Lot à partir du nom de fichier du dépôt STABLE. */
    fun lotOfStable(file: String): String? =
        STABLE_FILE.find(file.trim())?.groupValues?.get(1)?.lowercase()

    /** Lot à partir du nom de fichier du dépôt BÊTA. */
    fun lotOfBeta(file: String): String? =
        BETA_FILE.find(file.trim())?.groupValues?.get(1)?.lowercase()

    // Ordre numérique + lettre : « 22c » est plus récent que « 22b » — comparer
    // les chaînes ferait échouer « 22b » > « 9z ».
    private fun newerKey(s: String): Pair<Int, String>? {
        val m = LOT.find(s.trim()) ?: return null
        // toInt throws NumberFormatException when the digits exceed the Int range.
        return m.groupValues[1].toInt() to m.groupValues[2].lowercase()
    }

    /** true si [remote] est strictement plus récent que [local]. */
    fun newer(remote: String, local: String): Boolean {
        // A remote lot that does not parse is never newer.
        val r = newerKey(remote) ?: return false
        // A local lot that does not parse, such as the fallback of localLot, makes any valid
        // remote lot newer.
        val l = newerKey(local) ?: return true
        // On the same number, letters compare as strings, so no letter is oldest: "22" < "22a" <
        // "22b".
        return r.first > l.first || (r.first == l.first && r.second > l.second)
    }

    /** Parse le fichier de version du dépôt stable (lignes clé=valeur). */
    fun parseLatest(txt: String): Release? {
        // Only the first '=' splits, so values may contain '='. Lines without '=' are dropped, and
        // a repeated key keeps its last value.
        val m = txt.lineSequence()
            .mapNotNull { it.split('=', limit = 2).takeIf { p -> p.size == 2 }
                ?.let { (k, v) -> k.trim().lowercase() to v.trim() } }
            .toMap()
        // Lowercased so that "22C" still equals the lowercased lot taken from the file name.
        val lot = m["lot"]?.lowercase() ?: return null
        if (!LOT.matches(lot)) return null
        val file = m["fichier"] ?: return null
        // A file name carrying another lot rejects the whole entry.
        if (lotOfStable(file) != lot) return null
        val sha = (m["sha256"] ?: "").lowercase()
        // A missing or malformed digest rejects the release.
        if (!SHA.matches(sha)) return null
        return Release(lot, file, sha, beta = false)
    }

    /** Valide l'entrée du dépôt bêta. */
    fun betaRelease(lot: String, file: String, sha256: String): Release? {
        val l = lot.trim().lowercase()
        val sha = sha256.trim().lowercase()
        // The file must be under "beta/" and name the same lot.
        if (!LOT.matches(l) || lotOfBeta(file) != l || !SHA.matches(sha)) return null
        return Release(l, file.trim(), sha, beta = true)
    }

    /** Parmi les versions connues et plus récentes que [local], la plus récente gagne. */
    fun pick(stable: Release?, beta: Release?, local: String, betaOn: Boolean): Release? =
        listOfNotNull(stable, if (betaOn) beta else null)
            .filter { newer(it.lot, local) }
            .fold<Release, Release?>(null) { b, r -> if (b == null || newer(r.lot, b.lot)) r else b }

    /**
     * Si cette vérification n'a rien trouvé et que le serveur n'a pas répondu,
     * on conserve la version trouvée précédemment tant qu'elle reste plus
     * récente que l'installée. Si le serveur a répondu, on se fie au constat
     * du moment.
     */
    fun keepFound(previous: Release?, best: Release?, answered: Boolean, installed: String): Release? =
        best ?: if (!answered && previous != null && newer(previous.lot, installed)) previous else null

    /**
     * La bannière de mise à jour s'affiche si une version a été trouvée et
     * qu'aucun téléchargement n'est en cours ou prêt.
     */
    fun bannerShown(found: Release?, downloadingOrReady: Boolean): Boolean =
        found != null && !downloadingOrReady

    /** Le bouton de vérification manuelle est masqué pendant un téléchargement
     *  ou quand la mise à jour est prête. */
    fun checkButtonShown(found: Release?, downloadingOrReady: Boolean): Boolean =
        !downloadingOrReady

    /** La vérification automatique est due si la dernière remonte à au moins 5 minutes. */
    fun autoDue(now: Long, last: Long): Boolean = now - last >= AUTO_EVERY_MS

    /**
     * Décide si une notification doit être émise MAINTENANT. [appOpen] = true
     * quand l'application est ouverte : la notification serait redondante.
     * [windowShownAt] = instant de l'affichage de la fenêtre d'alerte à l'écran
     * pour le lot [windowShownFor].
     */
    fun notifyDecision(
        lot: String,
        notifiedFor: String,
        windowShownFor: String,
        windowShownAt: Long,
        now: Long,
        minuteOfDay: Int,
        window: NotificationWindow,
        appOpen: Boolean,
    ): NotifyDecision = when {
        lot.isBlank() -> NotifyDecision.NO_VERSION
        // This is an exact match, so a newer lot notifies again even after an older one was
        // notified.
        lot == notifiedFor -> NotifyDecision.ALREADY_NOTIFIED
        // Tested before the wait and the hours, so an open app always reports APP_OPEN.
        appOpen -> NotifyDecision.APP_OPEN
        // Moins de 3 h après l'affichage de la fenêtre pour ce lot : on attend.
        lot == windowShownFor && now - windowShownAt in 0 until AFTER_WINDOW_MS ->
            NotifyDecision.WAIT_AFTER_WINDOW
        // Both bounds are inclusive, 07:00 through 21:00, and the window must also contain the
        // minute. A shown-at time later than now gives a negative gap and causes no wait.
        minuteOfDay !in NOTIFY_FROM..NOTIFY_UNTIL || !window.contains(minuteOfDay) ->
            NotifyDecision.OUTSIDE_HOURS
        else -> NotifyDecision.NOTIFY
    }

    /** Raccourci booléen de notifyDecision (appOpen=false, fenêtre jamais vue). */
    fun shouldNotify(lot: String, alreadyFor: String, minuteOfDay: Int, window: NotificationWindow): Boolean =
        notifyDecision(lot, alreadyFor, "", 0, 0, minuteOfDay, window, appOpen = false) ==
            NotifyDecision.NOTIFY

    /** Une bannière dans l'application est due dès que le lot est connu et
     *  différent du lot déjà signalé, sans condition d'heure. */
    fun inAppDue(lot: String, alreadyFor: String): Boolean =
        lot.isNotBlank() && lot != alreadyFor

    /** Nettoie un code saisi : majuscules, lettres/chiffres/« - » seulement, 24 caractères. */
    fun normalizeCode(code: String): String =
        code.trim().uppercase().filter { it.isLetterOrDigit() || it == '-' }.take(24)

    /**
     * Formatage AU FIL DE LA FRAPPE : insère un tiret après les deux premières
     * lettres (TJUH8 -> TJ-UH8). N'agit qu'en ÉCRITURE EN AVANT (le texte
     * s'allonge) ; en effacement, le tiret n'est pas remis. Rien n'est fait si
     * le code contient déjà un « - ».
     */
    fun formatCodeInput(previous: String, typed: String): String {
        val cleaned = typed.uppercase().filter { it.isLetterOrDigit() || it == '-' }.take(24)
        // Growth is measured after cleaning, so a filtered symbol does not count as typing
        // forward.
        val forward = cleaned.length > previous.length
        // Requiring three characters keeps the dash from ending the text, so deleting back to two
        // letters leaves it off.
        val plain = cleaned.length >= 3 && !cleaned.contains('-') &&
            cleaned[0].isLetter() && cleaned[1].isLetter()
        // For example, previous "TJ" and typed "TJU" give "TJ-U". The inserted dash can reach 25
        // characters, hence the second take.
        return if (forward && plain) (cleaned.take(2) + "-" + cleaned.drop(2)).take(24) else cleaned
    }

    /**
     * Formes possibles du code saisi pour appeler le serveur : la saisie
     * normalisée, puis la forme sans le tiret de séparation quand il n'y en a
     * qu'un, placé après les deux premiers caractères.
     */
    fun codeCandidates(raw: String): List<String> {
        // For example, " tj-uh8" gives ["TJ-UH8", "TJUH8"], while "TJUH8" gives only itself.
        val c = normalizeCode(raw)
        if (c.isBlank()) return emptyList()
        // Tiret en position 2, et un seul.
        val withoutDash = if (c.length > 3 && c[2] == '-' && c.count { it == '-' } == 1)
            c.take(2) + c.drop(3) else null
        return listOfNotNull(c, withoutDash).distinct()
    }

}
