package fr.quavivia.kairos.data.sync

import fr.quavivia.kairos.data.db.Syncable

/**
 * Noyau pur de la fusion de deux versions d'une même table.
 *
 * Pour chaque identifiant présent dans l'un ou l'autre côté :
 *  - une seule version (ajout distinct) → gagne tel quel ;
 *  - les deux versions ont le **même `updatedAt`** et le même `updatedBy` → la locale gagne ;
 *  - le côté distant n'a pas changé depuis la base → la modif locale gagne (aucune injection) ;
 *  - le côté local n'a pas changé depuis la base → la modif distante gagne + à injecter ;
 *  - les deux ont changé :
 *      - fingerprints (champs métier, horodatages exclus) identiques → le plus récent gagne,
 *        aucun conflit ;
 *      - fingerprints différents → le **distant** gagne la fusion, et la paire
 *        (locale, distante) est remontée comme conflit.
 *
 * Les tombstones distants plus vieux que [tombstoneRetentionMs] sont écartés de la fusion.
 */
object SyncMerger {

    /** Durée de rétention des tombstones distants (90 jours). */
    const val TOMBSTONE_RETENTION_MS: Long = 90L * 24 * 60 * 60 * 1000

    fun <T : Syncable> merge(
        local: List<T>,
        remote: List<T>,
        base: Map<String, Long>,
        fingerprint: (T) -> String,
        now: Long,
        tombstoneRetentionMs: Long = TOMBSTONE_RETENTION_MS,
    ): MergeOutcome<T> {
        // associateBy keeps the last record for a duplicated id.
        val l = local.associateBy { it.id }
        val r = remote.associateBy { it.id }
        val merged = mutableListOf<T>()
        val toApply = mutableListOf<T>()
        val conflicts = mutableListOf<Pair<T, T>>()
        val newBase = mutableMapOf<String, Long>()

        // Local ids come first, then ids found only remotely; each id is handled once.
        for (id in l.keys + r.keys) {
            val lv = l[id]
            val rv = r[id]
            when {
                lv != null && rv == null -> { merged += lv; newBase[id] = lv.updatedAt }
                lv == null && rv != null -> {
                    // Live records always pass. A tombstone passes if its age is at most the
                    // retention, e.g. now - deletedAt = 7776000000 ms (90 days) is kept, one more
                    // ms is not. A dropped tombstone gets no base entry.
                    val keep = rv.deletedAt?.let { now - it <= tombstoneRetentionMs } ?: true
                    if (keep) { merged += rv; toApply += rv; newBase[id] = rv.updatedAt }
                }
                lv != null && rv != null -> {
                    val b = base[id]
                    // Without a base entry, both sides count as changed, so the pair reaches the
                    // fingerprint test.
                    val localChanged = b == null || lv.updatedAt != b
                    val remoteUnchanged = b != null && rv.updatedAt == b
                    when {
                        // This is checked before the base, so matching stamps settle the case
                        // whatever the base holds.
                        lv.updatedAt == rv.updatedAt && lv.updatedBy == rv.updatedBy -> {
                            merged += lv; newBase[id] = lv.updatedAt
                        }
                        // This precedes the local test, so when both sides match the base and
                        // differ only in updatedBy, the local record is kept.
                        remoteUnchanged -> { merged += lv; newBase[id] = lv.updatedAt }
                        !localChanged -> { merged += rv; toApply += rv; newBase[id] = rv.updatedAt }
                        fingerprint(lv) == fingerprint(rv) -> {
                            // A tie on updatedAt keeps the local record.
                            val pick = if (rv.updatedAt > lv.updatedAt) rv else lv
                            merged += pick
                            // This is an identity test, so only the remote instance itself is
                            // injected.
                            if (pick === rv) toApply += rv
                            newBase[id] = pick.updatedAt
                        }
                        else -> { merged += rv; conflicts += lv to rv }
                    }
                }
            }
        }

        return MergeOutcome(merged, toApply, conflicts, newBase)
    }
}
