/*
 * Serializable milestone template: an offset amount with unit, an optional label and an optional
 * custom time.
 */
package fr.quavivia.kairos.data.settings

import kotlinx.serialization.Serializable

@Serializable
data class MilestoneSpec(
    val amount: Int,
    val unit: String = "DAYS",
    val label: String = "",
    val customTimeMinutes: Int? = null,
)
