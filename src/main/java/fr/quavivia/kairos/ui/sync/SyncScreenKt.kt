package fr.quavivia.kairos.ui.sync

import android.content.Context
import android.net.Uri
import android.widget.Toast
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import fr.quavivia.kairos.R
import fr.quavivia.kairos.data.db.ChangeLogEntity
import fr.quavivia.kairos.data.db.ConflictEntity
import fr.quavivia.kairos.data.settings.AppSettings
import fr.quavivia.kairos.data.sync.BackupFile
import fr.quavivia.kairos.data.sync.Diagnosis
import fr.quavivia.kairos.data.sync.FolderCheck
import fr.quavivia.kairos.data.sync.ImportReport

// Small readers and writers for the sync screen's state holders, plus the helpers that run
// imports, restores and exports and report their outcome with a toast.
internal fun readSettings(state: State<AppSettings>) = state.value

internal fun readConflicts(state: State<List<ConflictEntity>>) = state.value

internal fun readHistory(state: State<List<ChangeLogEntity>>) = state.value

internal fun readRunning(state: State<Boolean>) = state.value

internal fun readForm(state: State<NasForm>) = state.value

internal fun readDiagnosis(state: State<Diagnosis?>) = state.value

internal fun readTesting(state: State<Boolean>) = state.value

internal fun readBackups(state: State<List<BackupFile>>) = state.value

internal fun readBrowser(state: State<NasBrowser?>) = state.value

internal fun readFolderQuestion(state: State<FolderCheck?>) = state.value

internal fun readSaving(state: State<Boolean>) = state.value

internal fun readMessage(state: State<String?>) = state.value

internal fun readOpenConflict(state: MutableState<ConflictEntity?>) = state.value

internal fun writeOpenConflict(
  state: MutableState<ConflictEntity?>,
  entity: ConflictEntity?,
) {
  state.value = entity
}

internal fun readPendingImport(state: MutableState<Uri?>) = state.value

internal fun writePendingImport(
  state: MutableState<Uri?>,
  uri: Uri?,
) {
  state.value = uri
}

internal fun readConfirmRestore(state: MutableState<BackupFile?>) = state.value

internal fun writeConfirmRestore(
  state: MutableState<BackupFile?>,
  file: BackupFile?,
) {
  state.value = file
}

internal fun readSettingPassphrase(state: MutableState<Boolean>) = state.value

internal fun writeSettingPassphrase(
  state: MutableState<Boolean>,
  value: Boolean,
) {
  state.value = value
}

internal fun readDisablingEncryption(state: MutableState<Boolean>) = state.value

internal fun writeDisablingEncryption(
  state: MutableState<Boolean>,
  value: Boolean,
) {
  state.value = value
}

/** Replays the last import/restore once the user entered the passphrase that opens their file. */
internal fun readRetryWithPassphrase(state: MutableState<((String) -> Unit)?>) = state.value

internal fun writeRetryWithPassphrase(
  state: MutableState<((String) -> Unit)?>,
  value: (String) -> Unit,
) {
  state.value = value
}

private fun toast(context: Context, message: String) {
  Toast.makeText(context, message, Toast.LENGTH_LONG).show()
}

// A report either asks for a passphrase, which stores the retry to run once it is entered;
// or it is final, and ends in a toast.
private fun onImported(
  context: Context,
  retryWithPassphrase: MutableState<((String) -> Unit)?>,
  report: ImportReport,
  retry: (String) -> Unit,
) {
  if (report.needsPassphrase) {
    // No toast yet. The stored retry runs only once the passphrase is entered, and until then the
    // user sees no outcome.
    writeRetryWithPassphrase(retryWithPassphrase, retry)
  } else {
    // A report that is neither ok nor asking for a passphrase must carry a message; a null one
    // throws here.
    toast(context, if (report.ok) context.getString(R.string.import_done, report.events) else report.message!!)
  }
}

private fun SyncViewModel.import(
  context: Context,
  retryWithPassphrase: MutableState<((String) -> Unit)?>,
  uri: Uri,
  replace: Boolean,
  passphrase: String? = null,
) {
  import_(uri, replace, passphrase) {
    // The retry repeats the same uri and replace choice with only the passphrase changed. If that
    // passphrase is wrong too, the report asks again and a fresh retry replaces this one, so
    // attempts continue until the file opens or the user stops.
    onImported(context, retryWithPassphrase, it) { retried ->
      import(context, retryWithPassphrase, uri, replace, retried)
    }
  }
}

private fun SyncViewModel.restore(
  context: Context,
  retryWithPassphrase: MutableState<((String) -> Unit)?>,
  file: BackupFile,
  passphrase: String? = null,
) {
  // This call resolves to SyncViewModel's own restore, whose parameters match, not to this helper.
  // The helper is reached again only through the retry below.
  restore(file, passphrase) {
    onImported(context, retryWithPassphrase, it) { retried ->
      restore(context, retryWithPassphrase, file, retried)
    }
  }
}

private fun onExportPicked(
  context: Context,
  viewModel: SyncViewModel,
  uri: Uri?,
) {
  // A null uri, such as a cancelled picker, exports nothing and shows no toast.
  uri?.let {
    viewModel.export(it) { ok ->
      toast(context, context.getString(if (ok) R.string.export_done else R.string.export_failed))
    }
  }
}
