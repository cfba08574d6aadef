package fr.quavivia.kairos.work

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import androidx.core.content.ContextCompat
import dagger.hilt.android.qualifiers.ApplicationContext
import fr.quavivia.kairos.data.log.AppLogger
import fr.quavivia.kairos.data.settings.SettingsRepository
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Watches the default network and enqueues a sync when its transport set changes
 * (for example Wi-Fi ↔ mobile), as long as sync is configured.
 *
 * Registered through [start].
 */
@Singleton
class NetworkMonitor @Inject constructor(
    @ApplicationContext private val context: Context,
    private val work: WorkScheduler,
    private val settings: SettingsRepository,
    private val logger: AppLogger,
    private val scope: CoroutineScope,
) {

    /**
     * Null means no callback has arrived yet; "none" marks a lost link. Written from the system
     * callback thread.
     */
    @Volatile private var lastSignature: String? = null

    fun start() {
        // Without a ConnectivityManager nothing is registered and no network-triggered sync ever
        // happens.
        val cm = ContextCompat.getSystemService(context, ConnectivityManager::class.java) ?: return
        cm.registerDefaultNetworkCallback(object : ConnectivityManager.NetworkCallback() {
            override fun onCapabilitiesChanged(network: Network, capabilities: NetworkCapabilities) {
                onNetwork(signature(capabilities))
            }

            override fun onLost(network: Network) {
                // Signal that the link dropped so the next attach re-triggers even if it looks
                // the same as before.
                lastSignature = "none"
            }
        })
    }

    /**
     * Fixed order keeps one transport set to one string, e.g. Wi-Fi over a VPN is always
     * "wifi+vpn". No listed transport gives "other".
     */
    private fun signature(c: NetworkCapabilities): String = buildList {
        if (c.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) add("wifi")
        if (c.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) add("mobile")
        if (c.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) add("ethernet")
        if (c.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) add("vpn")
    }.joinToString("+").ifEmpty { "other" }

    private fun onNetwork(signature: String) {
        val previous = lastSignature
        // Capability callbacks also fire for changes that keep the same transports; those stop
        // here.
        if (previous == signature) return
        lastSignature = signature
        // Only react to a real change: the first callback just records the starting network.
        if (previous == null) return
        // The signature is recorded before the settings check, so a change seen while sync isn't
        // configured is never replayed later.
        scope.launch {
            if (!settings.current().isSyncConfigured) return@launch
            logger.verbose("Network", "Network changed: $previous → $signature")
            work.enqueueSync("network", immediate = true)
        }
    }
}
