package ch.quavivia.nassync.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import ch.quavivia.nassync.SyncHost
import ch.quavivia.nassync.address.NasAddress
import ch.quavivia.nassync.net.NasResult
import ch.quavivia.nassync.settings.NasStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Apply a Test connection run's result: load it (IO), then publish messages +
// certificate and, only when the run succeeded, persist the listed folder and
// confirm the reported pins.
internal suspend fun applyTestOutcome(
    msgs: SnapshotStateList<Msg>,
    store: NasStore,
    host: SyncHost,
    a2On: MutableState<Boolean>,
    a2: MutableState<NasAddress?>,
    busy: MutableState<Boolean>,
    cert: MutableState<NasResult.CertUnknown?>,
    folder: MutableState<String>,
) {
    val out = withContext(Dispatchers.IO) { loadTestConnection(store, a2On, a2) }
    // Cleared whatever the outcome of the run.
    busy.value = false
    msgs.addAll(out.msgs)
    // Set on every run, so a null result clears an earlier run's certificate.
    cert.value = out.cert
    // A failed run leaves the stored folder and pins untouched.
    if (out.ok) {
        out.folder?.let { f ->
            folder.value = f
            store.update { it.copy(folder = f) }
        }
        store.confirmPins(out.pins)
        // Called only after both store writes have been made.
        host.settingsChanged()
    }
}
