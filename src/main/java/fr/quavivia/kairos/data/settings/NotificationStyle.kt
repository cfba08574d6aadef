/*
 * Lists notification styles: sound with vibration, vibration only, or silent.
 */
package fr.quavivia.kairos.data.settings

enum class NotificationStyle { SOUND_VIBRATE, VIBRATE, SILENT }
