// Shared part of the stand-ins in this folder (they replace outside servers: see each file's top).
// A stand-in answers HTTPS on port 443 of the address that the JVM's hosts file (-Djdk.net.hosts.file:
// target/stubs/hosts, made from stubs/hosts) gives its host name, with the certificate the build makes
// at run time (stubs/prepare.sh: target/stubs/stubs.p12, trusted through target/stubs/trust.p12).
package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.KeyStore
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

abstract class StubServer(private val host: String) {
    private var server: HttpsServer? = null

    /** The stand-in's own data files. */
    protected val dir = File(System.getProperty("stubs.dir", "stubs"))

    protected abstract fun handle(exchange: HttpExchange)

    fun start() {
        if (server != null) return
        val password = "changeit".toCharArray()
        val keys = KeyStore.getInstance("PKCS12").apply {
            File(System.getProperty("stubs.keystore", "target/stubs/stubs.p12")).inputStream().use { load(it, password) }
        }
        val tls = SSLContext.getInstance("TLS").apply {
            init(KeyManagerFactory.getInstance("SunX509").apply { init(keys, password) }.keyManagers, null, null)
        }
        server = HttpsServer.create(InetSocketAddress(InetAddress.getByName(host), 443), 0).apply {
            httpsConfigurator = HttpsConfigurator(tls)
            createContext("/") { ex ->
                try {
                    handle(ex)
                } catch (e: Exception) {
                    reply(ex, 500, "text/plain", e.toString())
                } finally {
                    ex.close()
                }
            }
            start()
        }
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    protected fun query(ex: HttpExchange): Map<String, String> =
        ex.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }.associate {
            val (k, v) = it.split('=', limit = 2)
            URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
        }

    protected fun reply(ex: HttpExchange, status: Int, type: String, body: ByteArray) {
        ex.responseHeaders.set("Content-Type", type)
        ex.sendResponseHeaders(status, if (body.isEmpty()) -1 else body.size.toLong())
        if (body.isNotEmpty()) ex.responseBody.use { it.write(body) }
    }

    protected fun reply(ex: HttpExchange, status: Int, type: String, body: String) =
        reply(ex, status, type, body.toByteArray())

    /** JSON string literal. */
    protected fun q(s: String): String = buildString {
        append('"')
        s.forEach { c ->
            when {
                c == '"' || c == '\\' -> append('\\').append(c)
                c == '\n' -> append("\\n")
                c < ' ' -> append("\\u%04x".format(c.code))
                else -> append(c)
            }
        }
        append('"')
    }
}
