package fr.quavivia.kairos.data.update

import fr.quavivia.kairos.domain.update.Release
import fr.quavivia.kairos.domain.update.UpdateRules

import java.io.IOException

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put

/**
 * Échanges avec le site : corps de requête et lecture des réponses.
 */
object SitePing {

    data class Answer(
        val group: String,
        val beta: Release?,
        /** Notes par clé (chiffres, lettre finale facultative), textes non vides. */
        val news: Map<String, String>,
    )

    private val json = Json { ignoreUnknownKeys = true; isLenient = true }

    /**
     * Le corps de la requête. Le modèle et la version Android ne sont envoyés,
     * nettoyés, que si [details] est vrai.
     */
    @Throws(IOException::class)
    fun payload(
        id: String,
        lot: String,
        code: String,
        betaOn: Boolean,
        model: String = "",
        android: String = "",
        details: Boolean = false,
    ): String = buildJsonObject {
        put("id", id)
        put("lot", lot)
        // The code is sent normalized, not as typed.
        put("beta", UpdateRules.normalizeCode(code))
        put("beta_on", betaOn)
        put("details", details)
        // Both keys are always present; without details they carry empty strings.
        // Non-printable-ASCII characters go before trimming, so "  Pixel 7\n" gives "Pixel 7".
        put("model", if (details) cleanModel(model) else "")
        // Only digits and dots survive: "14 (beta)" gives "14".
        put("android", if (details) cleanAndroid(android) else "")
    }.toString()

    /** Bornes de champ. */
    const val MODEL_MAX = 60
    const val ANDROID_MAX = 10

    const val TEST_ID = "0000000000000000"

    /** Modèle en ASCII imprimable, sans espaces de bord, tronqué à [MODEL_MAX]. */
    @Throws(IOException::class)
    fun cleanModel(model: String): String =
        model.filter { it.code in 0x20..0x7e }.trim().take(MODEL_MAX)

    /** Version Android réduite aux chiffres et points, tronquée à [ANDROID_MAX]. */
    @Throws(IOException::class)
    fun cleanAndroid(release: String): String =
        release.filter { it.isDigit() || it == '.' }.take(ANDROID_MAX)

    /** null si la réponse est inexploitable. */
    fun parse(txt: String): Answer? = try {
        // A top level that is not an object throws here and ends as null.
        val o = json.parseToJsonElement(txt).jsonObject
        Answer(
            group = o.str("group").take(80),
            beta = (o["beta"] as? JsonObject)?.let {
                // Missing fields arrive as empty strings, since str() yields "" for an absent key.
                UpdateRules.betaRelease(it.str("lot"), it.str("file"), it.str("sha256"))
            },
            // notes : clés numériques (lettre finale admise), textes bornés, vides écartés
            news = (o["news"] as? JsonObject).orEmpty().entries
                .filter { NEWS_INDEX.matches(it.key) }
                .associate { it.key to ((it.value as? JsonPrimitive)?.contentOrNull ?: "").take(NEWS_MAX) }
                .filterValues { it.isNotBlank() },
        )
    } catch (_: Throwable) {
        // Any Throwable, not only parse errors, yields null.
        null
    }

    /** Vrai si la réponse contient "test": "ok". */
    fun isTestOk(txt: String): Boolean = try {
        json.parseToJsonElement(txt).jsonObject.str("test") == "ok"
    } catch (_: Throwable) {
        false
    }

    /**
     * Matches "12" and "12b"; rejects "12B", "b12" and multi-letter suffixes.
     */
    private val NEWS_INDEX = Regex("^[0-9]+[a-z]?$")
    /**
     * Longer notes are truncated, not dropped; blank ones are dropped after truncation.
     */
    private const val NEWS_MAX = 3_000

    /** Valeur texte d'un élément quel que soit son type JSON. */
    private fun JsonElement?.str(): String =
        (this as? JsonPrimitive)?.let { p ->
            if (p.isString) p.content else p.booleanOrNull?.toString() ?: p.content
        }.orEmpty()

    private fun JsonObject.str(key: String): String = this[key].str()
}
