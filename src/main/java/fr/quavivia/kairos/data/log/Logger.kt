package fr.quavivia.kairos.data.log

/**
 * A single, app-wide logging sink.
 *
 * Scope of the four severities:
 *  - [error]   — failures
 *  - [warn]    — suspect or unexpected behaviour that was handled
 *  - [info]    — important optional steps worth keeping
 *  - [verbose] — detailed developer traces
 */
interface Logger {
    /**
     * throwable defaults to null, so callers may omit it; only error accepts one.
     */
    fun error(tag: String, message: String, throwable: Throwable? = null)
    fun warn(tag: String, message: String)
    fun info(tag: String, message: String)
    fun verbose(tag: String, message: String)
}
