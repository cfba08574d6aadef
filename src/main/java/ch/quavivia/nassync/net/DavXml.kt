package ch.quavivia.nassync.net

import java.net.URLDecoder
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import kotlin.text.Regex
import kotlin.text.RegexOption

internal object DavXml {

    // The multistatus elements may carry a namespace prefix ("<d:response>")
    // or none (default namespace "<response>"); the patterns match both.
    val RESPONSE = Regex(
        """<(?:\w+:)?response\b[^>]*>(.*?)</(?:\w+:)?response>""",
        setOf(RegexOption.IGNORE_CASE, RegexOption.DOT_MATCHES_ALL)
    )
    val HREF = Regex(
        """<(?:\w+:)?href>(.*?)</(?:\w+:)?href>""",
        RegexOption.IGNORE_CASE
    )
    val COLLECTION = Regex(
        """<(?:\w+:)?collection\s*/?>""",
        RegexOption.IGNORE_CASE
    )
    val LAST_MODIFIED = Regex(
        """<(?:\w+:)?getlastmodified>(.*?)</(?:\w+:)?getlastmodified>""",
        RegexOption.IGNORE_CASE
    )
    // Length of the resource body in bytes.
    val LENGTH = Regex(
        """<(?:\w+:)?getcontentlength>\s*(\d+)\s*</(?:\w+:)?getcontentlength>""",
        RegexOption.IGNORE_CASE
    )

    /**
     * Picks which same-named variant wins: among entries with a known
     * modification time, the most recently modified ones (all entries when no
     * time is known). The requested name wins if it is among them, otherwise
     * the alphabetically first, so the pick is deterministic.
     */
    fun pickVariant(requested: String, syncModified: Map<String, Long?>): String {
        val known = syncModified
            .filterValues { it != null }
            .mapValues { it.value!! }
        val pool = if (known.isEmpty()) {
            syncModified.keys
        } else {
            val newest = known.values.max()
            known.filterValues { it == newest }.keys
        }
        return if (requested in pool) requested else pool.sorted().first()
    }

    fun parseEntries(xml: String): List<DavEntry> =
        RESPONSE.findAll(xml).mapNotNull { m ->
            val block = m.groupValues[1]
            val href = HREF.find(block)?.groupValues?.get(1)?.trim() ?: return@mapNotNull null
            // href is XML text holding a percent-encoded path; only its last path
            // segment is decoded into the entry name.
            val name = runCatching {
                URLDecoder.decode(href.replace("&amp;", "&").trimEnd('/').substringAfterLast('/').replace("+", "%2B"), "UTF-8")
            }.getOrDefault("")
            val lastModified =
                LAST_MODIFIED.find(block)?.groupValues?.get(1)?.let(::parseHttpDate) ?: 0L
            DavEntry(
                name = name,
                isFolder = COLLECTION.containsMatchIn(block),
                lastModified = lastModified,
                length = LENGTH.find(block)?.groupValues?.get(1)?.toLongOrNull() ?: -1L
            )
        }.toList()
            // The first response is the listed collection itself.
            .drop(1)
            .filter { it.name.isNotBlank() }

    fun parseHttpDate(value: String): Long = try {
        ZonedDateTime.parse(value.trim(), DateTimeFormatter.RFC_1123_DATE_TIME)
            .toInstant().toEpochMilli()
    } catch (_: Throwable) {
        0L
    }
}
