package ch.quavivia.nassync.backup

import org.json.JSONObject

/** Enveloppe JSON d'un fichier chiffré ([BackupCipher]) : sel, iv et données en base64. */
data class SealedFile(
    val app: String,
    val version: Int,
    val iterations: Int,
    val salt: String,
    val iv: String,
    val data: String,
) {
    fun toJson(): String = JSONObject()
        .put("app", app).put("version", version).put("iterations", iterations)
        .put("salt", salt).put("iv", iv).put("data", data)
        .toString()

    companion object {
        /** L'enveloppe lue dans [bytes] ; null si ce n'en est pas une. */
        fun parse(bytes: ByteArray): SealedFile? = runCatching {
            val o = JSONObject(bytes.decodeToString())
            SealedFile(
                o.getString("app"), o.getInt("version"), o.getInt("iterations"),
                o.getString("salt"), o.getString("iv"), o.getString("data"),
            )
        }.getOrNull()
    }
}
