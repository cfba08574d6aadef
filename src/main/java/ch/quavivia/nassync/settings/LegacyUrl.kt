package ch.quavivia.nassync.settings

import ch.quavivia.nassync.address.NasAddress

/**
 * Interprets the one-time legacy URL migration: the host splits through
 * [NasAddress.parse], and a last path segment that reads as a file becomes
 * the file name with its parent as the folder; otherwise the whole path is
 * the folder and [defaultFile] the file name. An address that cannot be
 * parsed returns null and is left for manual entry.
 */
internal object LegacyUrl {
    /** @return Triple(address, folder, file) or null to leave for manual entry. */
    fun split(
        url: String,
        defaultFile: String,
        defaultHttps: Boolean = true
    ): Triple<NasAddress, String, String>? {
        val (address, path) = NasAddress.parse(url, defaultHttps = defaultHttps) ?: return null
        val segments = path.split('/').filter { it.isNotEmpty() }
        val last = segments.lastOrNull()
        // A last segment matching the file pattern is taken as the file name.
        return if (last != null && Regex("\\.[A-Za-z0-9]{1,8}$").containsMatchIn(last)) {
            Triple(address, segments.dropLast(1).joinToString("/"), last)
        } else {
            Triple(address, segments.joinToString("/"), defaultFile)
        }
    }
}
