package ch.quavivia.nassync.policy

import android.content.Context
import android.content.Intent
import android.provider.Settings

/** Les apps VPN connues, pour rejoindre le NAS de l'extérieur (cran 2 et plus). */
object Vpn {
    /** (nom, paquet) des apps VPN courantes. */
    val KNOWN_APPS: List<Pair<String, String>> = listOf(
        "WireGuard" to "com.wireguard.android",
        "Tailscale" to "com.tailscale.ipn",
        "OpenVPN Connect" to "net.openvpn.openvpn",
        "OpenVPN for Android" to "de.blinkt.openvpn",
        "ZeroTier" to "com.zerotier.one",
    )

    /** Les apps connues installées sur l'appareil. */
    fun installed(ctx: Context): List<Pair<String, String>> =
        KNOWN_APPS.filter { (_, pkg) -> ctx.packageManager.getLaunchIntentForPackage(pkg) != null }

    /** Ouvre l'app [pkg] ; sans elle, les réglages VPN d'Android. */
    fun open(ctx: Context, pkg: String) {
        val i = pkg.takeIf { it.isNotEmpty() }?.let { ctx.packageManager.getLaunchIntentForPackage(it) }
            ?: Intent(Settings.ACTION_VPN_SETTINGS)
        runCatching { ctx.startActivity(i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }
    }
}
