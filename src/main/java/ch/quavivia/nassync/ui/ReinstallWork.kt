package ch.quavivia.nassync.ui

import androidx.compose.runtime.MutableState
import ch.quavivia.nassync.Nas
import ch.quavivia.nassync.net.NasException
import ch.quavivia.nassync.settings.NasStore
import ch.quavivia.nassync.tech.DeviceEntry
import ch.quavivia.nassync.tech.DeviceRegistry
import ch.quavivia.nassync.tech.FormatInfo
import ch.quavivia.nassync.tech.FormatStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The account's other active devices: the slots this reinstalled phone may take over. Empty when unreachable. */
fun loadReinstallList(store: NasStore): List<DeviceEntry> = runCatching {
    val (c, root) = primary()
    val me = store.settings().user
    Nas.registry(c, root).filter { !it.retired && it.user == me && !it.name.equals(store.deviceName, true) }
}.getOrDefault(emptyList())

/** Marks [d] retired, then reports its name and the refreshed list. */
suspend fun reinstallDevice(d: DeviceEntry, onDone: (String) -> Unit, onList: (List<DeviceEntry>) -> Unit) {
    val retired = withContext(Dispatchers.IO) {
        runCatching { val (c, root) = primary(); DeviceRegistry.retire(c, root, d) }.getOrDefault(false)
    }
    if (retired) onDone(d.name)
    onList(withContext(Dispatchers.IO) { loadReinstallList(Nas.store) })
}

/** Reads the module's format file and the device registry for the expert card. */
fun loadFormat(format: MutableState<FormatState>, devices: MutableState<List<DeviceEntry>>) {
    val (c, root) = try {
        primary()
    } catch (e: Exception) {
        format.value = FormatState.Error((e as? NasException)?.result?.key ?: e.javaClass.simpleName)
        return
    }
    devices.value = runCatching { Nas.registry(c, root) }.getOrDefault(emptyList())
    format.value = runCatching {
        val text = FormatStore.read(c, root)
        when {
            text == null -> FormatState.Missing
            else -> FormatInfo.parse(text)?.let { FormatState.Ok(it) } ?: FormatState.Unreadable
        }
    }.getOrElse { FormatState.Error(it.javaClass.simpleName) }
}
