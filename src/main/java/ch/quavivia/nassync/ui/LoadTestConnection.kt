package ch.quavivia.nassync.ui

import androidx.compose.runtime.MutableState
import ch.quavivia.nassync.R
import ch.quavivia.nassync.address.NasAddress
import ch.quavivia.nassync.net.NasClient
import ch.quavivia.nassync.net.NasResult
import ch.quavivia.nassync.settings.NasStore

/** What a Test connection run found: messages, an unknown certificate, the folder's real case, pins seen. */
internal class TestOutcome(
    val msgs: List<Msg>,
    val cert: NasResult.CertUnknown?,
    val ok: Boolean,
    val folder: String?,
    val pins: Map<String, String>,
)

/**
 * Tests each address on its own with the saved account: address 1, then address 2 when it is on.
 * A reachable address also gives the folder's spelling on the server.
 */
internal fun loadTestConnection(
    store: NasStore,
    a2On: MutableState<Boolean>,
    a2: MutableState<NasAddress?>,
): TestOutcome {
    val s = store.settings()
    val pass = store.pass()
    val msgs = mutableListOf<Msg>()
    var cert: NasResult.CertUnknown? = null
    var ok = false
    var folder: String? = null
    val pins = HashMap<String, String>()
    val second = a2.value?.takeIf { a2On.value && !it.isEmpty }
    for (a in listOfNotNull(s.a1, second)) {
        val url = a.url()
        val client = NasClient(s.nasConfig(pass).copy(urls = listOf(url).filter { it.isNotEmpty() }))
        when (val r = client.connect()) {
            NasResult.Ok -> {
                ok = true
                msgs += Msg(Msg.Kind.OK, R.string.ns_mr_ok, listOf(url))
                pins += client.pinsSeen()
                if (folder == null) {
                    folder = runCatching { client.resolveFolderCase(s.folder) }.getOrNull()
                        ?.takeIf { it.changed }?.folder?.trim('/')
                }
            }
            is NasResult.Unreachable -> msgs += Msg(Msg.Kind.WARN, R.string.ns_mr_reach, listOf(url.ifEmpty { "—" }))
            else -> {
                if (r is NasResult.CertUnknown && cert == null) cert = r
                msgs += Msg(Msg.Kind.ERR, R.string.ns_mr_err, listOf(url.ifEmpty { "—" }, r.key))
            }
        }
    }
    return TestOutcome(msgs, cert, ok, folder, pins)
}
