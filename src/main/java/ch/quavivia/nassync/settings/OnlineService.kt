package ch.quavivia.nassync.settings

import ch.quavivia.nassync.providers.Provider
import ch.quavivia.nassync.providers.Providers
import org.json.JSONObject

/**
 * Un service de stockage en ligne (WebDAV) : [kdrive] le numéro du lecteur kDrive, [other]
 * l'adresse WebDAV d'un autre service ; [pin] l'épingle SPKI approuvée, [legacyFp] l'ancienne
 * empreinte du certificat entier.
 */
data class OnlineService(
    val id: String,
    val provider: Provider = Provider.OTHER,
    val user: String = "",
    val folder: String = "",
    val kdrive: String = "",
    val other: String = "",
    val pin: String = "",
    val legacyFp: String = "",
) {
    /** L'adresse WebDAV du service ; "" tant qu'elle n'est pas complète. */
    fun davUrl(): String = when (provider) {
        Provider.KDRIVE -> Providers.kdriveUrl(kdrive)
        Provider.KOOFR -> Providers.KOOFR_URL
        Provider.OTHER -> other.trim()
    }

    fun toJson(): JSONObject = JSONObject()
        .put("id", id).put("provider", provider.key).put("user", user).put("folder", folder)
        .put("kdrive", kdrive).put("other", other).put("pin", pin).put("legacyFp", legacyFp)

    companion object {
        fun fromJson(o: JSONObject): OnlineService = OnlineService(
            id = o.optString("id"), provider = Provider.of(o.optString("provider")),
            user = o.optString("user"), folder = o.optString("folder"),
            kdrive = o.optString("kdrive"), other = o.optString("other"),
            pin = o.optString("pin"), legacyFp = o.optString("legacyFp"),
        )
    }
}
