package fr.quavivia.kairos.data.sync

import kotlinx.serialization.Serializable

/**
 * On-disk JSON wrapper of an encrypted file: [app] marks it as sealed, [version] is the format
 * version, and [data] holds the encrypted content along with the key-derivation parameters.
 */
@Serializable
data class SealedFile(
    val app: String,
    val version: Int,
    val iterations: Int,
    val salt: String,
    val iv: String,
    val data: String,
)
