/*
 * Negative internal codes for NasResult.Failed, kept apart from HTTP statuses.
 */
package ch.quavivia.nassync.net

internal const val HTTP_REFUSED = -2

internal const val UPDATE_NEEDED = -3

internal const val FORMAT_UNREADABLE = -4

internal const val LAYOUT_MOVED = -6

internal const val LAYOUT_ASK = -5
