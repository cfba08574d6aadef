/*
 * Lists the possible outcomes of the format probe as a sealed set, so a when over FormatState can
 * cover every case.
 */
package ch.quavivia.nassync.ui

import ch.quavivia.nassync.tech.FormatInfo

// State of the filesystem format probe.
sealed class FormatState {
    data object Loading : FormatState()

    data object Unreadable : FormatState()

    data object Missing : FormatState()

    data class Ok(val f: FormatInfo) : FormatState()

    data class Error(val why: String) : FormatState()
}
