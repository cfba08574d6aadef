/*
 * A per-type merge result: merged rows, rows to write, conflict pairs and new base timestamps.
 */
package fr.quavivia.kairos.data.sync

import fr.quavivia.kairos.data.db.Syncable

data class MergeOutcome<T : Syncable>(
    val merged: List<T>,
    val toApply: List<T>,
    val conflicts: List<Pair<T, T>>,
    val newBase: Map<String, Long>,
)
