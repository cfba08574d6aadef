/*
 * Stores one reminder_state row per milestoneId; both timestamps may be null and lateCount starts
 * at zero.
 */
package fr.quavivia.kairos.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "reminder_state")
data class ReminderStateEntity(
    @PrimaryKey val milestoneId: String,
    val nextFireAt: Long? = null,
    val lastNotifiedAt: Long? = null,
    val lateCount: Int = 0,
)
