/*
 * Starts a local WebDAV server through a shell script before a test class and stops it afterwards.
 * It reads the user, password and ports from the server.env file that the script writes into the
 * rule's folder.
 */
package fr.quavivia.kairos.data.sync

import fr.quavivia.kairos.data.settings.WebDavSettings
import java.io.File
import org.junit.rules.ExternalResource

/** Runs scripts/webdav-server.sh (Debian's apache2 + mod_dav on localhost) around a test class. */
class WebDavServer(name: String) : ExternalResource() {
    private val dir = File("target/webdav-$name").absoluteFile
    /**
     * Set only in before(), so every getter below throws until the rule has started.
     */
    private lateinit var env: Map<String, String>

    val user get() = env.getValue("USER")
    val password get() = env.getValue("PASSWORD")
    val httpPort get() = env.getValue("HTTP_PORT").toInt()
    val httpsPort get() = env.getValue("HTTPS_PORT").toInt()
    /** Same server, another certificate. */
    val otherCertPort get() = env.getValue("HTTPS2_PORT").toInt()
    /** The folder the server serves as its root. */
    val data get() = File(dir, "data")

    fun settings(folder: String, https: Boolean = false, port: Int = if (https) httpsPort else httpPort, pin: String = "") =
        WebDavSettings(address = "localhost:$port", useHttps = https, username = user, folder = folder, pinnedCertSha256 = pin)

    private fun script(cmd: String) {
        val p = ProcessBuilder("bash", "scripts/webdav-server.sh", cmd, dir.path).inheritIO().start()
        check(p.waitFor() == 0) { "webdav-server.sh $cmd failed" }
    }

    override fun before() {
        script("start")
        // Each line is split at its first '=', so values may themselves contain '='; lines without
        // one are skipped.
        env = File(dir, "server.env").readLines().filter { '=' in it }
            .associate { it.substringBefore('=') to it.substringAfter('=') }
    }

    override fun after() = script("stop")
}
