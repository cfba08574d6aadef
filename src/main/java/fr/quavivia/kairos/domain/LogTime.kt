package fr.quavivia.kairos.domain

import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * Mise en forme des instants pour le journal : format court et ISO 8601, avec
 * décalage horaire, dans la zone donnée (par défaut celle du téléphone).
 */
object LogTime {
    /**
     * Locale.ROOT keeps the output the same on every device. "xxx" prints the offset as +02:00,
     * and UTC as +00:00.
     */
    private val SHORT = DateTimeFormatter.ofPattern("dd.MM HH:mm:ss xxx", Locale.ROOT)
    private val ISO = DateTimeFormatter.ISO_OFFSET_DATE_TIME

    fun short(millis: Long, zone: ZoneId = ZoneId.systemDefault()): String =
        SHORT.format(Instant.ofEpochMilli(millis).atZone(zone))

    /**
     * Dropping nanos ends the ISO text at whole seconds, with no fraction.
     */
    fun iso(millis: Long, zone: ZoneId = ZoneId.systemDefault()): String =
        ISO.format(Instant.ofEpochMilli(millis).atZone(zone).withNano(0))
}
