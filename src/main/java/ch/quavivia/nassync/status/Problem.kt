/*
 * Kinds of sync problem shown to the user; NONE means nothing to fix.
 */
package ch.quavivia.nassync.status

enum class Problem { NONE, AUTH, CERT, FULL, HTTP_REFUSED, NOT_WEBDAV, UPDATE, FORMAT, LAYOUT, CERT_CHANGED, OTHER }
