package fr.quavivia.kairos.data.sync

import kotlinx.serialization.json.Json

/**
 * The single place that owns how a bundle is turned into bytes and back.
 */
object BundleCodec {

    val json: Json = Json {
        // Files from newer builds with extra fields still decode.
        ignoreUnknownKeys = true
        encodeDefaults = true
        // Nulls are left out on write, and absent nullable fields read as null.
        explicitNulls = false
    }

    /** Same format, for files a human is meant to read. */
    private val prettyJson: Json = Json(json) { prettyPrint = true }

    /** Serialize a bundle to the exact bytes that ship in a backup or export file. */
    fun encode(bundle: KairosBundle, pretty: Boolean = false): ByteArray =
        (if (pretty) prettyJson else json)
            .encodeToString(KairosBundle.serializer(), bundle)
            .toByteArray()

    /** Parse bytes into a bundle we know how to apply. */
    fun decode(bytes: ByteArray): KairosBundle {
        val bundle = try {
            json.decodeFromString(KairosBundle.serializer(), String(bytes))
        } catch (_: Throwable) {
            // Any parse or shape failure is reported as not a Kairos file.
            throw NotAKairosFileException()
        }
        if (bundle.app != "kairos") throw NotAKairosFileException()
        // Older or equal formats are accepted; only newer ones are refused.
        if (bundle.format > KairosBundle.CURRENT_FORMAT) throw UnsupportedBundleException(bundle.format)
        return bundle
    }
}
