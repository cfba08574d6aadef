package fr.quavivia.kairos.data.sync

/** Un conflit minimal : deux versions concurrentes du même item. */
data class ConflictRecord(
    val type: String,
    val id: String,
    val label: String,
    val localJson: String,
    val remoteJson: String,
    val localUpdatedAt: Long,
    val remoteUpdatedAt: Long,
    val localDevice: String,
    val remoteDevice: String,
)
