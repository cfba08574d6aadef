/*
 * Turns a saved milestone spec into a new milestone row for a given event, stamped with the change
 * time and device.
 */
package fr.quavivia.kairos.data.repo

import fr.quavivia.kairos.data.db.MilestoneEntity
import fr.quavivia.kairos.data.settings.MilestoneSpec

/**
 * The label is trimmed; amount and unit map to the offset fields.
 */
fun MilestoneSpec.toMilestone(eventId: String, meta: ChangeMeta): MilestoneEntity =
    MilestoneEntity(
        id = ChangeTracker.newId(),
        eventId = eventId,
        label = label.trim(),
        offsetAmount = amount,
        offsetUnit = unit,
        customTimeMinutes = customTimeMinutes,
        updatedAt = meta.now,
        updatedBy = meta.deviceId,
    )
