// Stand-in for the maker's update site (Site: under Robolectric the FAKE base https://kairos.invalid/,
// led here by stubs/hosts). It serves what AppUpdater asks for, from its own data file stubs/site.txt:
// the stable repository's "derniere.txt" (lot, file, SHA-256), the ping (POST JSON, see SitePing) answered
// with the beta build of the request's code, its group and the news of the lots newer than the request's,
// "test": "ok" for the test id, and the build files, made here with their SHA-256.
package stubs

import com.sun.net.httpserver.HttpExchange
import java.io.File
import java.security.MessageDigest
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

class UpdateStub : StubServer("kairos.invalid") {

    private class Beta(val code: String, val lot: String, val group: String, val damaged: Boolean)

    private val rows = File(dir, "site.txt").readLines()
        .filter { it.isNotBlank() && !it.startsWith("#") }.map { it.split('|') }
    private val stable = rows.first { it[0] == "stable" }[1]
    private val betas = rows.filter { it[0] == "beta" }.map { Beta(it[1], it[2], it[3], it.getOrNull(4) == "damaged") }
    private val news = rows.filter { it[0] == "news" }.associate { it[1] to it[2] }

    override fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path.trimStart('/')
        when {
            path == "derniere.txt" -> reply(
                exchange, 200, "text/plain",
                "lot=$stable\nfichier=${file(stable, false)}\nsha256=${sha256(build(stable))}\n",
            )
            path == "ping" && exchange.requestMethod == "POST" -> ping(exchange)
            path == file(stable, false) -> reply(exchange, 200, APK, build(stable))
            else -> {
                val beta = betas.firstOrNull { path == file(it.lot, true) }
                    ?: return reply(exchange, 404, "text/plain", "Not found")
                val bytes = build(beta.lot)
                if (beta.damaged) bytes[bytes.size / 2] = (bytes[bytes.size / 2] + 1).toByte()
                reply(exchange, 200, APK, bytes)
            }
        }
    }

    private fun ping(ex: HttpExchange) {
        val request = Json.parseToJsonElement(ex.requestBody.readBytes().decodeToString()).jsonObject
        fun field(key: String) = request[key]?.jsonPrimitive?.content.orEmpty()
        if (field("id") == "0000000000000000") return reply(ex, 200, "application/json", """{"test":"ok"}""")
        val lot = field("lot")
        val parts = mutableListOf<String>()
        betas.firstOrNull { it.code == field("beta") }?.let {
            parts += """"group":${q(it.group)}"""
            parts += """"beta":{"lot":${q(it.lot)},"file":${q(file(it.lot, true))},"sha256":${q(sha256(build(it.lot)))}}"""
        }
        val newer = news.filterKeys { newer(it, lot) }
        parts += """"news":{${newer.entries.joinToString(",") { "${q(it.key)}:${q(it.value)}" }}}"""
        reply(ex, 200, "application/json", "{${parts.joinToString(",")}}")
    }

    private fun file(lot: String, beta: Boolean) = (if (beta) "beta/" else "") + "Kairos-derniere-Lot-$lot.apk"

    /** The build of a lot: a little over 1 MB of text naming it, as plausible in size as an APK. */
    private fun build(lot: String): ByteArray {
        val line = "Kairos, lot $lot (stand-in build)\n".toByteArray()
        return ByteArray(1_100_000) { line[it % line.size] }
    }

    private fun sha256(bytes: ByteArray) =
        MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }

    /** Lots compare by number, then letter; an unreadable lot is older than any. */
    private fun newer(a: String, b: String): Boolean {
        val re = Regex("^([0-9]+)([a-z]?)$")
        val x = re.find(a)?.groupValues ?: return false
        val y = re.find(b)?.groupValues ?: return true
        return x[1].toInt() > y[1].toInt() || (x[1].toInt() == y[1].toInt() && x[2] > y[2])
    }

    companion object {
        private const val APK = "application/vnd.android.package-archive"

        @JvmStatic
        fun main(args: Array<String>) {
            UpdateStub().start()
            println("Update-site stand-in on https://kairos.invalid/")
        }
    }
}
