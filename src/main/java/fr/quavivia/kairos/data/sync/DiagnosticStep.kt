/*
 * Identifies the connection-check step that each DiagnosticResult reports on.
 */
package fr.quavivia.kairos.data.sync

enum class DiagnosticStep { ADDRESS, REACHABLE, CERTIFICATE, WEBDAV, LOGIN, FOLDER, WRITE }
