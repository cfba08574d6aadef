/*
 * Runs an on-demand connection check. run clears the asking flag and may stop early with a note.
 * Otherwise, on a background thread, it connects to the NAS and to each online service that has a
 * WebDAV address. It turns each result into a Line and publishes the Result through the observable
 * result state.
 */
package ch.quavivia.nassync.status

import android.net.ConnectivityManager
import androidx.compose.runtime.mutableStateOf
import ch.quavivia.nassync.Nas
import ch.quavivia.nassync.net.NasClient
import ch.quavivia.nassync.net.NasResult
import ch.quavivia.nassync.work.Gate
import kotlin.concurrent.thread

/**
 * Lauf auf Anfrage: jedes Ziel (NAS, Online-Dienste) wird einzeln verbunden, das Ergebnis zeigt
 * [ch.quavivia.nassync.ui.ManualReportHost]. [asking] öffnet die Rückfrage davor.
 */
object ManualReport {
    enum class Note { NO_NETWORK, BUSY, LATER }
    enum class Outcome { OK, OUT_OF_REACH, ERROR }

    data class Line(val name: String, val outcome: Outcome, val detail: String)
    data class Result(val note: Note?, val lines: List<Line>, val vpnHint: Boolean)

    val asking = mutableStateOf(false)
    val result = mutableStateOf<Result?>(null)

    /** Schliesst die Rückfrage und startet den Lauf im Hintergrund. */
    fun run() {
        asking.value = false
        val store = Nas.store
        val cm = Nas.app.getSystemService(ConnectivityManager::class.java)
        /**
         * Both early exits publish a note with no lines and no VPN hint, and start no thread.
         */
        if (cm?.activeNetwork == null) { result.value = Result(Note.NO_NETWORK, emptyList(), false); return }
        if (NasStatus.running.value) { result.value = Result(Note.BUSY, emptyList(), false); return }
        thread(name = "nassync-report") {
            val s = store.settings()
            val targets = buildList {
                if (s.nasConfigured) add(s.a1.url() to store.nasConfig())
                if (s.useOnline) s.services.filter { it.davUrl().isNotEmpty() }
                    .forEach { add(it.davUrl() to store.serviceConfig(it)) }
            }
            val lines = targets.map { (name, cfg) ->
                when (val r = runCatching { NasClient(cfg).connect() }.getOrElse { NasResult.Failed(it.javaClass.simpleName) }) {
                    NasResult.Ok -> Line(name, Outcome.OK, "")
                    is NasResult.Unreachable -> Line(name, Outcome.OUT_OF_REACH, r.why)
                    else -> Line(name, Outcome.ERROR, r.key)
                }
            }
            // The VPN hint needs effective level 2 or more and at least one unreachable target; at
            // level 1 an unreachable NAS gives no hint.
            val vpn = s.effectiveLevel >= 2 && lines.any { it.outcome == Outcome.OUT_OF_REACH }
            // LATER is set whenever Gate.waiting is true, even alongside lines.
            result.value = Result(if (Gate.waiting(store)) Note.LATER else null, lines, vpn)
        }
    }
}
