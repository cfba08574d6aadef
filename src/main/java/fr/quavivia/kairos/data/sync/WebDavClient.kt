package fr.quavivia.kairos.data.sync

import fr.quavivia.kairos.data.log.Logger
import fr.quavivia.kairos.data.settings.WebDavSettings
import java.io.IOException
import java.net.URLDecoder
import java.security.KeyStore
import java.security.MessageDigest
import java.security.cert.X509Certificate
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.concurrent.TimeUnit
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLPeerUnverifiedException
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Credentials
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

/**
 * WebDAV access to the sync folder on the user's server.
 *
 * All the network calls are suspend functions: they run on the IO
 * dispatcher, and they throw when things go wrong instead of failing in
 * silence.
 */
class WebDavClient(
    private val config: WebDavSettings,
    private val password: String,
    private val logger: Logger,
) {
    private val trustManager = PinningTrustManager(defaultTrustManager(), config.pinnedCertSha256)

    private val client: OkHttpClient by lazy { buildClient() }

    // Parsed once; null when the address is invalid.
    private val baseUrl = config.baseUrl.toHttpUrlOrNull()

    /**
     * The folder this client actually works in.
     *
     * Starts at [WebDavSettings.folder], and can be corrected to the
     * case found on the server: see [resolveFolderCase]. All the paths
     * are built on top of it.
     */
    var folder: String = config.folder
        private set

    /**
     * The renewed certificate reported by the trust manager during an
     * exchange, if any.
     */
    var renewedCertificate: CertificateInfo? = null
        private set

    /**
     * Builds the client, and with it the TLS setup when HTTPS is used.
     *
     * Deferred to the first exchange.
     */
    private fun buildClient(): OkHttpClient {
        val builder =
            OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .followRedirects(true)

        if (config.useHttps) {
            val context = SSLContext.getInstance("TLS")
            context.init(null, arrayOf<TrustManager>(trustManager), null)
            builder.sslSocketFactory(context.socketFactory, trustManager)

            // A certificate that matched the pinned one is accepted
            // whatever the host name; otherwise the standard check applies.
            val defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier()
            builder.hostnameVerifier { host, session ->
                trustManager.pinnedMatched || defaultVerifier.verify(host, session)
            }
        }
        return builder.build()
    }

    /** The address broken down into segments, not yet encoded. */
    private fun folderSegments(): List<String> = segmentsOf(folder)

    /**
     * The URL of an absolute path, built on the base address, with an
     * optional trailing slash.
     */
    private fun absoluteUrl(
        segments: List<String>,
        asFolder: Boolean,
    ): HttpUrl {
        val builder = (baseUrl ?: throw IOException("Invalid address")).newBuilder()
        segments.forEach { builder.addPathSegment(it) }
        if (asFolder) builder.addPathSegment("")
        return builder.build()
    }

    fun url(vararg path: String): HttpUrl {
        val builder = (baseUrl ?: throw IOException("Invalid address")).newBuilder()
        // Path segments appended one by one: OkHttp takes care of
        // escaping accents and spaces, which a hand-concatenated string
        // would not.
        (folderSegments() + path.flatMap { it.split('/').filter(String::isNotBlank) })
            .forEach { builder.addPathSegment(it) }
        return builder.build()
    }

    /** Like [url], but guarantees a trailing slash (directories). */
    private fun folderUrl(vararg path: String): HttpUrl = url(*path).newBuilder().addPathSegment("").build()

    private fun request(url: HttpUrl): Request.Builder =
        Request.Builder()
            .url(url)
            .header("Authorization", Credentials.basic(config.username, password, Charsets.UTF_8))

    /**
     * Every exchange goes through here: that's where the client is first
     * used, and where the state of the trust manager is read.
     *
     * The certificate exceptions reach the caller as they are: the
     * interface needs to show them, not bury them under a generic
     * message.
     */
    private suspend fun execute(request: Request): Response =
        withContext(Dispatchers.IO) {
            logger.verbose("", "${request.method} ${request.url}")
            val response =
                try {
                    client.newCall(request).execute()
                } catch (e: IOException) {
                    throw mapCertificateError(e)
                }
            logger.verbose("", "${response.code} ${request.url.encodedPath}")

            trustManager.renewed?.let { renewedCertificate = it }
            response
        }

    /**
     * Brings the two certificate exceptions to the surface where they
     * arrive nested in a chain rather than directly.
     */
    private fun mapCertificateError(e: IOException): IOException {
        var cause: Throwable? = e
        while (cause != null) {
            when (cause) {
                is UntrustedCertificateException -> return cause
                is CertificateChangedException -> return cause
            }
            cause = cause.cause
        }

        // A rejected host name is reported as a certificate problem when
        // the trust manager has seen the server's certificate.
        if (e is javax.net.ssl.SSLPeerUnverifiedException) {
            hostnameMismatch(trustManager.lastSeen, config.pinnedCertSha256)?.let { return it }
        }

        logger.verbose("", "Network error: ${e.javaClass.simpleName} ${e.message}")
        return e
    }

    private suspend fun propfind(
        url: HttpUrl,
        depth: Int,
    ): Response {
        val request =
            request(url)
                .header("Depth", depth.toString())
                .method("PROPFIND", PROPFIND_BODY.toRequestBody(XML))
                .build()
        return execute(request)
    }

    /**
     * Makes sure the given folder exists, creating every missing level.
     *
     * MKCOL only creates one level at a time, so the path is walked from
     * the top, one level at a time.
     */
    suspend fun ensureFolder(vararg sub: String) {
        val segments = folderSegments() + sub.toList()

        // Each level is checked with a PROPFIND before it is created.
        val builder = (baseUrl ?: throw IOException("Invalid address")).newBuilder()
        for (segment in segments) {
            builder.addPathSegment(segment)
            val url = builder.build().newBuilder().addPathSegment("").build()

            val exists = propfind(url, depth = 0).use { it.code == 207 || it.isSuccessful }
            if (exists) continue

            execute(request(url).method("MKCOL", null).build()).use { response ->
                when {
                    response.isSuccessful -> Unit
                    response.code == 405 -> Unit // already there
                    else -> throw DavHttpException(response.code, response.message)
                }
            }
        }
    }

    /** The file's bytes, or null if it doesn't exist — which is not an error. */
    suspend fun get(vararg path: String): DavFile? {
        val request = request(url(*path)).get().build()
        execute(request).use { response ->
            if (response.code == 404) return null
            if (!response.isSuccessful) throw DavHttpException(response.code, response.message)
            return DavFile(
                bytes = response.body!!.bytes(),
                etag = response.header("ETag"),
            )
        }
    }

    /**
     * Writes the file, optionally refusing to overwrite it.
     *
     * [ifMatch] allows overwriting only if the file is still what we
     * saw: otherwise another device has written in the meantime, and
     * what we have is outdated — not new.
     *
     * [ifNoneMatch] guards creation, which has no ETag: "only if it
     * doesn't exist". Two devices that create the file at the same
     * second must not overwrite one another.
     *
     * Servers that ignore these directives will not reject the call,
     * but will lose the protection against overwriting.
     */
    suspend fun put(
        bytes: ByteArray,
        vararg path: String,
        ifMatch: String? = null,
        ifNoneMatch: Boolean = false,
    ) {
        val builder = request(url(*path)).put(bytes.toRequestBody(JSON))
        ifMatch?.let { builder.header("If-Match", it) }
        if (ifNoneMatch) builder.header("If-None-Match", "*")

        execute(builder.build()).use { response ->
            // Precondition failed: the file changed since it was read, or already exists.
            if (response.code == 412) throw ConcurrentModificationException()
            if (!response.isSuccessful) throw DavHttpException(response.code, response.message)
        }
    }

    suspend fun delete(vararg path: String) {
        val request = request(url(*path)).delete().build()
        execute(request).use { response ->
            if (!response.isSuccessful && response.code != 404) {
                throw DavHttpException(response.code, response.message)
            }
        }
    }

    /** Names of the items in the Kairos folder (PROPFIND Depth: 1). */
    suspend fun list(vararg sub: String): List<String> {
        val folder = folderUrl(*sub)
        propfind(folder, depth = 1).use { response ->
            if (response.code == 404) return emptyList()
            if (!response.isSuccessful) throw DavHttpException(response.code, response.message)

            val body = response.body!!.string()
            return parseHrefs(body)
                .map { it.trimEnd('/').substringAfterLast('/') }
                .map { decode(it) }
                // The folder itself appears in the list: it is not one of its children.
                .filter { it.isNotBlank() && it != folder.pathSegments.lastOrNull { s -> s.isNotBlank() } }
        }
    }

    /**
     * The children of a folder, with what is needed to judge them
     * without knowing them: whether it is a folder, when it was modified.
     *
     * [path] is absolute from the WebDAV root. Empty: the root itself.
     */
    suspend fun browse(path: String): List<DavEntry> = listAt(segmentsOf(path))

    private suspend fun listAt(segments: List<String>): List<DavEntry> {
        val folder = absoluteUrl(segments, asFolder = true)
        propfind(folder, depth = 1).use { response ->
            if (response.code == 404) return emptyList()
            if (!response.isSuccessful) throw DavHttpException(response.code, response.message)

            // The folder itself appears in the list: it is not one of
            // its children.
            val self = decode(folder.encodedPath)
            return parseEntries(response.body!!.string(), selfPath = self)
        }
    }

    /**
     * When the Kairos sync file was last written in a folder.
     *
     * null: the folder holds no sync file. 0: the server gave no usable
     * date.
     */
    private suspend fun syncFileModified(folderSegments: List<String>): Long? {
        val file = absoluteUrl(folderSegments + "kairos-sync.json", asFolder = false)
        propfind(file, depth = 0).use { response ->
            if (response.code == 404) return null
            if (!response.isSuccessful) throw DavHttpException(response.code, response.message)
            return LAST_MODIFIED.find(response.body!!.string())
                ?.groupValues?.get(1)
                ?.let(::parseHttpDate)
                ?: 0L
        }
    }

    /**
     * Corrects the folder in view of what the server holds, case
     * included.
     *
     * Each level of the path is looked up among the server's folders
     * ignoring case; when several folders of the last level differ only
     * by case, the others are reported.
     */
    suspend fun resolveFolderCase(): FolderResolution {
        val requested = folder
        val asked = folderSegments()

        val resolved = mutableListOf<String>()
        var ambiguous: List<String> = emptyList()

        for ((i, segment) in asked.withIndex()) {
            // Folder names at this level; unknown when the server refuses the listing.
            val children =
                try {
                    listAt(resolved).filter { it.isFolder }.map { it.name }
                } catch (e: DavHttpException) {
                    emptyList()
                }
            val sameLetters = children.filter { it.equals(segment, ignoreCase = true) }
            val atTheEnd = i == asked.lastIndex

            val chosen =
                when {
                    sameLetters.isEmpty() -> {
                        // No match at this level: the rest of the path
                        // is kept as asked.
                        resolved += asked.drop(i)
                        break
                    }

                    sameLetters.size == 1 -> {
                        sameLetters.single()
                    }

                    !atTheEnd -> {
                        // Several variants of a folder on the way:
                        // we keep the asked one if it's there, otherwise
                        // the first alphabetically, so that the result
                        // is stable.
                        if (segment in sameLetters) segment else sameLetters.sorted().first()
                    }

                    else -> {
                        // Last level: the choice goes by the sync file
                        // each variant holds (see [pickVariant]).
                        val withSync = mutableMapOf<String, Long?>()
                        for (variant in sameLetters) {
                            withSync[variant] = runCatching { syncFileModified(resolved + variant) }.getOrNull()
                        }
                        pickVariant(segment, withSync)
                    }
                }

            if (atTheEnd) {
                ambiguous = (sameLetters - chosen).map { pathOf(resolved + it) }
            }

            resolved += chosen
        }

        folder = pathOf(resolved)

        val result =
            FolderResolution(
                requested = requested,
                folder = folder,
                changed = resolved != asked,
                otherVariants = ambiguous,
            )

        if (result.changed) logger.info("", "Folder $requested found as ${result.folder}")
        if (ambiguous.isNotEmpty()) {
            logger.warn("", "Folders differing only by case: ${ambiguous.joinToString()} (using ${result.folder})")
        }
        return result
    }

    /**
     * Checks whether the chosen folder holds a sync file and, if not,
     * looks for a neighbouring folder that does.
     *
     * Nothing is written here.
     */
    suspend fun inspectFolder(): FolderCheck {
        val resolution = resolveFolderCase()

        val chosen = folderSegments()
        if (syncFileModified(chosen) != null) {
            // The chosen folder already holds a sync file.
            return FolderCheck(resolution, hasSyncFile = true)
        }

        // Candidates: the siblings of the chosen folder, then its
        // subfolders (apart from the backups). A listing that fails
        // simply adds nothing.
        val candidates = mutableListOf<List<String>>()

        if (chosen.isNotEmpty()) {
            val parent = chosen.dropLast(1)
            kotlin.runCatching { listAt(parent) }.getOrDefault(emptyList())
                .filter { it.isFolder && it.name != chosen.last() }
                .forEach { candidates += parent + it.name }
        }

        kotlin.runCatching { listAt(chosen) }.getOrDefault(emptyList())
            .filter { it.isFolder && it.name != BACKUP_FOLDER }
            .forEach { candidates += chosen + it.name }

        // At most MAX_NEIGHBOURS candidates are probed; the first one
        // holding a sync file is suggested.
        val suggestion =
            candidates
                .sortedByDescending { it.last() }
                .take(MAX_NEIGHBOURS)
                .firstNotNullOfOrNull { segments ->
                    kotlin.runCatching { syncFileModified(segments) }.getOrNull()?.let { segments to it }
                }
                ?.first
                ?.let(::pathOf)

        return FolderCheck(resolution, hasSyncFile = false, neighbourWithSync = suggestion)
    }

    /**
     * Walks through the whole chain and says what it saw.
     *
     * We go in order on purpose: the first failure explains those that
     * follow, and the user should be able to know where to look.
     */
    suspend fun diagnose(): Diagnosis {
        val results = mutableListOf<DiagnosticResult>()

        val baseUrl = baseUrl
        if (baseUrl == null || config.address.isBlank()) {
            results += DiagnosticResult(DiagnosticStep.ADDRESS, ok = false, detail = config.address)
            return Diagnosis(results)
        }
        results += DiagnosticResult(DiagnosticStep.ADDRESS, ok = true, detail = baseUrl.toString())

        val root =
            try {
                propfind(baseUrl.newBuilder().addPathSegment("").build(), depth = 0)
            } catch (e: UntrustedCertificateException) {
                results += DiagnosticResult(DiagnosticStep.REACHABLE, ok = true)
                results += DiagnosticResult(DiagnosticStep.CERTIFICATE, ok = false, detail = e.certificate.subject)
                return Diagnosis(results, certificateToAccept = e.certificate)
            } catch (e: CertificateChangedException) {
                results += DiagnosticResult(DiagnosticStep.REACHABLE, ok = true)
                results += DiagnosticResult(DiagnosticStep.CERTIFICATE, ok = false, detail = e.certificate.subject)
                return Diagnosis(results, certificateToAccept = e.certificate)
            } catch (e: IOException) {
                results += DiagnosticResult(
                    DiagnosticStep.REACHABLE,
                    ok = false,
                    detail = "${e.javaClass.simpleName}: ${e.message.orEmpty()}",
                )
                return Diagnosis(results)
            }
        results += DiagnosticResult(DiagnosticStep.REACHABLE, ok = true)

        if (config.useHttps) {
            results +=
                DiagnosticResult(
                    DiagnosticStep.CERTIFICATE,
                    ok = true,
                    detail = trustManager.lastSeen?.subject.orEmpty(),
                )
        }

        root.use { response ->
            when {
                response.code == 401 || response.code == 403 -> {
                    results += DiagnosticResult(DiagnosticStep.LOGIN, ok = false, detail = "HTTP ${response.code}")
                    return Diagnosis(results)
                }
                !response.code.let { it == 207 } -> {
                    results += DiagnosticResult(DiagnosticStep.WEBDAV, ok = false, detail = "HTTP ${response.code}")
                    return Diagnosis(results)
                }
                else -> {
                    results += DiagnosticResult(DiagnosticStep.WEBDAV, ok = true)
                    results += DiagnosticResult(DiagnosticStep.LOGIN, ok = true, detail = "HTTP ${response.code}")
                }
            }
        }

        // A failed inspection does not stop the diagnosis.
        val check =
            try {
                inspectFolder()
            } catch (e: IOException) {
                logger.warn("", "Folder inspection failed: ${e.message}")
                null
            }

        try {
            ensureFolder(BACKUP_FOLDER)
            results += DiagnosticResult(DiagnosticStep.FOLDER, ok = true, detail = folder)
        } catch (e: IOException) {
            // A 409 means a parent folder is missing.
            val missing = e is DavHttpException && e.code == 409
            results += DiagnosticResult(DiagnosticStep.FOLDER, ok = false, detail = "$folder : ${e.message.orEmpty()}", missingParent = missing)
            return Diagnosis(results, folderCheck = check)
        }

        // Write test: a small file is written into the folder, then
        // deleted again.
        try {
            val probe = "test ${System.currentTimeMillis()}".toByteArray()
            put(probe, TEST_FILE)
            delete(TEST_FILE)
            results += DiagnosticResult(DiagnosticStep.WRITE, ok = true)
        } catch (e: IOException) {
            results += DiagnosticResult(DiagnosticStep.WRITE, ok = false, detail = e.message.orEmpty())
        }

        return Diagnosis(results, folderCheck = check)
    }

    companion object {
        const val BACKUP_FOLDER = "backups"

        // Upper bound on the neighbouring folders probed for a sync file.
        private const val MAX_NEIGHBOURS = 20

        private val XML = "application/xml; charset=utf-8".toMediaType()
        private val JSON = "application/json; charset=utf-8".toMediaType()

        private const val TAG = ""

        // Written and deleted again by the write test in [diagnose].
        private const val TEST_FILE = ".kairos-write-test"
        private const val NS = ""

        // Only what really matters:
        // - resourcetype   : tells a folder (collection) from a file
        // - getetag        : the version identifier (for updates)
        // - getlastmodified: when it was last written
        private const val PROPFIND_BODY =
            """<?xml version="1.0" encoding="utf-8"?>""" +
                "<d:propfind xmlns:d=\"DAV:\"><d:prop>" +
                "<d:resourcetype/><d:getetag/><d:getlastmodified/>" +
                "</d:prop></d:propfind>"

        // Tolerant rather than strictly correct: the XML comes from
        // third-party servers, with their own prefixes, spacing and
        // self-closed elements.
        private val RESPONSE =
            Regex("""<(?:[A-Za-z0-9]+:)?response(?:\s[^>]*)?>(.*?)</(?:[A-Za-z0-9]+:)?response>""", RegexOption.DOT_MATCHES_ALL)
        private val HREF = Regex("""<(?:[A-Za-z0-9]+:)?href[^>]*>([^<]*)</(?:[A-Za-z0-9]+:)?href>""", RegexOption.IGNORE_CASE)
        private val COLLECTION = Regex("""<(?:[A-Za-z0-9]+:)?collection\s*/?>""")
        private val LAST_MODIFIED = Regex("""<(?:[A-Za-z0-9]+:)?getlastmodified[^>]*>([^<]+)</""")

        fun segmentsOf(path: String): List<String> = path.split('/').filter { !it.isBlank() }

        fun pathOf(segments: List<String>): String = "/" + segments.joinToString("/")

        fun decode(path: String): String = URLDecoder.decode(path.replace("+", "%2B"), "UTF-8")

        /** The entries of a PROPFIND response, without the folder at [selfPath] itself. */
        fun parseEntries(
            xml: String,
            selfPath: String,
        ): List<DavEntry> {
            val self = selfPath.trim('/')
            return RESPONSE.findAll(xml).mapNotNull { match ->
                val block = match.groupValues[1]
                val href = HREF.find(block)?.groupValues?.get(1)?.trim()?.replace("&amp;", "&") ?: return@mapNotNull null
                // Some servers answer with absolute URLs, others with paths.
                val rawPath =
                    if (href.startsWith("http", ignoreCase = true)) {
                        href.toHttpUrlOrNull()?.encodedPath ?: href
                    } else {
                        href
                    }
                val path = decode(rawPath).trim('/')
                val name = path.substringAfterLast('/')
                if (path == self || name.isBlank()) return@mapNotNull null
                val modified =
                    LAST_MODIFIED.find(block)
                        ?.groupValues?.get(1)
                        ?.let { parseHttpDate(it) }
                        ?: 0L
                DavEntry(name, COLLECTION.containsMatchIn(block), modified)
            }.toList()
        }

        /**
         * Among the variants holding a sync file, keeps the most recently
         * modified ones (all of them when none holds one). The requested
         * name wins if it is among them, otherwise the first alphabetically.
         */
        fun pickVariant(
            requested: String,
            syncModified: Map<String, Long?>,
        ): String {
            val known = syncModified.filterValues { it != null }.mapValues { it.value!! }
            val pool =
                if (known.isEmpty()) {
                    syncModified.keys
                } else {
                    known.filter { it.value == known.values.max() }.keys
                }
            return if (pool.contains(requested)) requested else pool.sorted().first()
        }

        /** An HTTP date in milliseconds, 0 when it can't be read. */
        fun parseHttpDate(value: String): Long =
            runCatching {
                ZonedDateTime.parse(value.trim(), DateTimeFormatter.RFC_1123_DATE_TIME).toInstant().toEpochMilli()
            }.getOrDefault(0L)

        /**
         * The certificate exception standing for a rejected host name:
         * a changed certificate when one is pinned, an untrusted one
         * otherwise. null when no certificate was seen.
         */
        fun hostnameMismatch(
            seen: CertificateInfo?,
            pinnedSha256: String,
        ): IOException? =
            when {
                seen == null -> null
                !pinnedSha256.isBlank() -> CertificateChangedException(seen)
                else -> UntrustedCertificateException(seen)
            }

        fun parseHrefs(xml: String): List<String> =
            HREF.findAll(xml).map { it.groupValues[1].trim().replace("&amp;", "&") }.toList()

        fun defaultTrustManager(): X509TrustManager {
            val factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
            factory.init(null as KeyStore?)
            return factory.trustManagers.filterIsInstance<X509TrustManager>().first()
        }

        fun sha256(cert: X509Certificate): String =
            MessageDigest.getInstance("SHA-256")
                .digest(cert.encoded)
                .joinToString(":") { "%02X".format(it) }

        fun info(cert: X509Certificate): CertificateInfo =
            CertificateInfo(
                sha256(cert),
                cert.subjectX500Principal.name,
                cert.issuerX500Principal.name,
                cert.notAfter.time,
            )
    }
}
