package ch.quavivia.nassync.backup

import java.time.LocalDate
import java.time.LocalDateTime
import java.time.temporal.WeekFields

/**
 * Noms des sauvegardes + politique de rétention (PURE KOTLIN), avec deux
 * particularités :
 *  - le nom porte l'HEURE (HHMMSS) : on peut sauvegarder plusieurs fois le
 *    même jour ; les anciens noms `AAAA-MM-JJ_nom.ext` sans heure restent
 *    lisibles ;
 *  - l'extension N'EST PAS figée : elle est fournie par l'appelant.
 *
 * Politique de rétention, par appareil :
 *  - 14 derniers jours en tout ;
 *  - 8 dernières semaines : la plus récente de chaque semaine ;
 *  - 12 derniers mois : la plus récente de chaque mois.
 */
object BackupNames {
    /** Suffixe posé aux sauvegardes prises AVANT une restauration. */
    const val BEFORE_RESTORE = "_avant-restauration"

    /** Nom de fichier : `AAAA-MM-JJ(<_|->HHMM[SS])?_<device>[_avant-restauration].<ext>`.
     *  L'heure peut être absente (ancien format). */
    private val RX = Regex("^(\\d{4}-\\d{2}-\\d{2})(?:[-_](\\d{4}|\\d{6}))?_(.+?)(_avant-restauration)?\\.([A-Za-z0-9]{1,8})$")

    /** Nom-appareil tel qu'il apparaît dans un nom de sauvegarde ;
     *  « appareil » s'il ne reste rien. */
    fun slug(device: String): String =
        device.replace(Regex("[^\\p{L}\\p{N}._-]+"), "-").trim('-').ifBlank { "appareil" }

    /** Nom d'une sauvegarde prise à `at` depuis `device`, avec l'extension
     *  demandée (`"db"`, `"zip"`…). */
    fun name(at: LocalDateTime, device: String, ext: String, beforeRestore: Boolean = false): String = "%04d-%02d-%02d_%02d%02d%02d_%s%s.%s".format(
        at.year, at.monthValue, at.dayOfMonth, at.hour, at.minute, at.second,
        slug(device), if (beforeRestore) BEFORE_RESTORE else "", ext.trimStart('.'),
    )

    /** Décompose un nom de sauvegarde ; null si le nom n'est pas une sauvegarde. */
    fun parse(name: String): BackupInfo? {
        val m = RX.find(name) ?: return null
        return BackupInfo(name,
            runCatching { LocalDate.parse(m.groupValues[1]) }.getOrNull() ?: return null,
            m.groupValues[3], m.groupValues[4].isNotEmpty(),
            m.groupValues[2])
    }

    /**
     * Choisit les sauvegardes À SUPPRIMER (les autres sont à conserver).
     * Pour chaque appareil, dans une même semaine ou un même mois, on garde
     * la plus récente (date, puis heure).
     */
    fun toDelete(names: List<String>, today: LocalDate): List<String> {
        val all = names.mapNotNull(::parse)
        val out = mutableListOf<String>()
        for (mine in all.groupBy { it.device }.values) {
            val keep = HashSet<String>()                 // noms conservés
            // 14 derniers jours : tout.
            mine.filter { !it.date.isBefore(today.minusDays(14)) }.forEach { keep.add(it.name) }
            val wf = WeekFields.ISO
            // 8 dernières semaines : la plus récente de CHAQUE semaine.
            mine.filter { !it.date.isBefore(today.minusWeeks(8)) }
                .groupBy { it.date.get(wf.weekBasedYear()) * 100 + it.date.get(wf.weekOfWeekBasedYear()) }
                .values.forEach { g -> keep.add(g.maxBy(::sortKey).name) }
            // 12 derniers mois : la plus récente de chaque mois.
            mine.filter { !it.date.isBefore(today.minusYears(1)) }
                .groupBy { it.date.year * 100 + it.date.monthValue }
                .values.forEach { g -> keep.add(g.maxBy(::sortKey).name) }
            mine.filterNot { it.name in keep }.mapTo(out, BackupInfo::name)
        }
        return out
    }

    /** Ordre croissant « le plus récent en dernier » : date, heure, puis
     *  les anciens noms sans heure passent AVANT ceux qui en ont une le
     *  même jour. */
    fun sortKey(b: BackupInfo): String = "${b.date}_${b.time.padEnd(6, '0')}"

    /** Les sauvegardes d'un dossier, les plus récentes en tête. */
    fun newestFirst(names: List<String>): List<BackupInfo> =
        names.mapNotNull(::parse).sortedByDescending(::sortKey)
}
