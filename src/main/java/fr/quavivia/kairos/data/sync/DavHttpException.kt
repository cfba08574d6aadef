/*
 * IOException carrying the HTTP status in code, with "HTTP code message" as its text.
 */
package fr.quavivia.kairos.data.sync

import java.io.IOException

class DavHttpException(val code: Int, message: String) : IOException("HTTP $code $message")
