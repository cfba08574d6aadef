package ch.quavivia.nassync.net

import ch.quavivia.nassync.DailyLog
import ch.quavivia.nassync.NasLog
import ch.quavivia.nassync.address.HttpRule
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.net.ConnectException
import java.net.InetSocketAddress
import java.net.NoRouteToHostException
import java.net.Socket
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.URLDecoder
import java.net.UnknownHostException
import java.security.KeyStore
import java.security.MessageDigest
import java.security.cert.CertificateException
import java.security.cert.X509Certificate
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLEngine
import javax.net.ssl.SSLException
import javax.net.ssl.SSLSocket
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509ExtendedTrustManager
import javax.net.ssl.X509TrustManager
import okhttp3.Credentials
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okio.BufferedSink
import org.json.JSONObject

/**
 * Client WebDAV.
 *
 * Règles de sûreté :
 *  - http seulement si [HttpRule] le permet ;
 *  - certificat soit approuvé par le système Android, soit épinglé pour
 *    l'adresse (jugement : [PinRules]) ;
 *  - les erreurs restent structurées ([NasResult]).
 */
class NasClient(private val cfg: NasConfig) {

    /** L'adresse utilisée par les accès suivants (connect / useUrl). */
    var activeUrl: String? = null
        private set

    /** Dernier certificat feuille refusé par le système — remonté au diagnostic. */
    private val seenLeaf = AtomicReference<X509Certificate?>(null)

    /** Empreinte épinglée normalisée (lettres en majuscules). */
    private val pinned = cfg.pinnedSha256.uppercase(Locale.ROOT)

    /** Adresse de l'appel DAV en cours, fixée par [build] — sert à choisir
     *  quelle empreinte épinglée s'applique au certificat vu pendant ce même
     *  appel. ThreadLocal : chaque appel réseau (build → execute) s'exécute
     *  tout entier sur un seul thread. */
    private val current = ThreadLocal<String?>()

    /** Adresses acceptées seulement via l'ancien format d'empreinte
     *  (adresse → SPKI vu). */
    private val legacyMatched = ConcurrentHashMap<String, String>()
    /** SPKI vu par adresse (diagnostic). */
    private val seenSpki = ConcurrentHashMap<String, String>()
    /** Empreinte SHA-256 du certificat ENTIER vue par adresse. */
    private val seenWhole = ConcurrentHashMap<String, String>()

    /** Adresses acceptées parce que leur clé publique (SPKI) est déjà approuvée
     *  pour une autre adresse ; sert à ne journaliser qu'une fois par adresse. */
    private val sameKeyOther = ConcurrentHashMap<String, String>()

    /** Épingle enregistrée pour cette adresse. */
    private fun pinFor(url: String): String = PinRules.pinOf(url, cfg.pins)

    /** Numéro (à partir de 1) d'une adresse de la configuration, pour les journaux. */
    private fun addrNo(url: String): String {
        val i = cfg.urls.indexOfFirst { PinRules.key(it) == PinRules.key(url) } + 1
        return if (i > 0) "adresse $i" else "adresse ?"
    }

    /** Ce certificat feuille est-il épinglé pour l'adresse de l'appel en cours ?
     *  (jugement pur : [PinRules]) */
    private fun pinnedOk(leaf: X509Certificate): Boolean {
        val url = current.get()   // fixé par build() — l'adresse de CET appel
        val spki = Certs.spki(leaf)
        val whole = fingerprint(leaf)
        val why = PinRules.judge(url, spki, whole, cfg.pins, pinned)
        if (why == PinRules.Why.NONE) return false
        if (url != null) {
            seenSpki[url] = spki
            seenWhole[url] = whole
            if (why == PinRules.Why.LEGACY) legacyMatched[url] = spki
            // Même clé qu'une adresse déjà approuvée : accepté, journalisé une
            // seule fois par adresse.
            if (why == PinRules.Why.SAME_KEY_OTHER_ADDRESS &&
                sameKeyOther.put(url, spki) == null) {
                NasLog.i("", "Même clé que l'adresse déjà approuvée, " +
                    "acceptée aussi pour l'${addrNo(url)} (${NasLog.mask(
                    hostOf(url))}) (pas de changement de certificat)")
            }
        }
        return true
    }

    /** Empreintes SPKI vues par adresse (adresse → empreinte). */
    fun pinsSeen(): Map<String, String> = HashMap(seenSpki)

    /** Empreintes du certificat entier vues par adresse. */
    fun wholeSeen(): Map<String, String> = HashMap(seenWhole)

    /** True si au moins une adresse n'a été acceptée que via l'ANCIEN format
     *  (empreinte de certificat entier). */
    fun usedLegacyPin(): Boolean = legacyMatched.isNotEmpty()

    /** Confiance système (CA Android). */
    private val systemTrust: X509TrustManager = run {
        val tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        tmf.init(null as KeyStore?)
        tmf.trustManagers.filterIsInstance<X509TrustManager>().first()
    }

    /** Confiance : épingle de l'adresse, sinon CA système. */
    private val trust: X509ExtendedTrustManager = object : X509ExtendedTrustManager() {
        private fun server(chain: Array<X509Certificate>, authType: String) {
            val leaf = chain.firstOrNull()
                ?: throw CertificateException("empty chain")
            if (pinnedOk(leaf)) return
            try {
                systemTrust.checkServerTrusted(chain, authType)
            } catch (e: CertificateException) {
                // Inconnu : mémoriser le leaf pour le diagnostic.
                seenLeaf.set(leaf)
                throw e
            }
        }
        override fun checkServerTrusted(chain: Array<X509Certificate>, authType: String) = server(chain, authType)
        override fun checkServerTrusted(chain: Array<X509Certificate>, authType: String, s: Socket) = server(chain, authType)
        override fun checkServerTrusted(chain: Array<X509Certificate>, authType: String, e: SSLEngine) = server(chain, authType)
        override fun checkClientTrusted(chain: Array<X509Certificate>, authType: String) =
            systemTrust.checkClientTrusted(chain, authType)
        override fun checkClientTrusted(chain: Array<X509Certificate>, authType: String, s: Socket) =
            systemTrust.checkClientTrusted(chain, authType)
        override fun checkClientTrusted(chain: Array<X509Certificate>, authType: String, e: SSLEngine) =
            systemTrust.checkClientTrusted(chain, authType)
        override fun getAcceptedIssuers(): Array<X509Certificate> = systemTrust.acceptedIssuers
    }

    private val hostnames = HostnameVerifier { host, session ->
        // Le nom d'hôte est implicitement garanti par la correspondance
        // d'empreinte exacte ; pour une CA système, vérification standard.
        val leaf = runCatching {
            session.peerCertificates.firstOrNull() as? X509Certificate
        }.getOrNull()
        if (leaf != null && pinnedOk(leaf)) true
        else HttpsURLConnection.getDefaultHostnameVerifier().verify(host, session)
    }

    /** HTTP/1.1 forcé. */
    private val http: OkHttpClient = OkHttpClient.Builder()
        .sslSocketFactory(
            SSLContext.getInstance("TLS").apply { init(null, arrayOf(trust), null) }
                .socketFactory,
            trust,
        )
        .hostnameVerifier(hostnames)
        .protocols(listOf(Protocol.HTTP_1_1))
        .connectTimeout(8, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .writeTimeout(60, TimeUnit.SECONDS)
        .build()

    private val authHeader = Credentials.basic(cfg.user, cfg.pass)

    /** Choisit l'adresse utilisée par les accès suivants. */
    fun useUrl(u: String) { activeUrl = u }

    // ------------- Actions publiques -------------

    /** Essaie les adresses dans l'ordre ; une adresse injoignable, ou refusée en
     *  HTTP, fait passer à la suivante. Mémorise l'adresse active si la connexion réussit. */
    fun connect(): NasResult {
        if (cfg.urls.isEmpty()) return NasResult.Failed("no address")
        var last: NasResult = NasResult.Unreachable("")
        for (u in cfg.urls) {
            val r = testOne(u)
            NasLog.d("", "Essai ${NasLog.mask(hostOf(u))} : ${r.key}")
            when (r) {
                is NasResult.Unreachable -> last = r
                is NasResult.Failed if r.code == HTTP_REFUSED -> last = r
                else -> {
                    if (r == NasResult.Ok) activeUrl = u
                    return r
                }
            }
        }
        return last
    }

    /**
     * Sonde une adresse sans identifiants (PROPFIND Depth 0 à la racine) :
     * 405/501 = pas WebDAV, tout autre code HTTP = joignable.
     */
    fun probeOne(url: String): NasResult {
        val refused = httpRefused(url)
        if (refused != null) return refused
        val (r, code) = call(url, emptyList(), null) { u ->
            propfindRequest(u, "0", withAuth = false)
        }
        return when (code) {
            405, 501 -> NasResult.Failed("not WebDAV", code)
            else -> if (code > 0) NasResult.Ok else r
        }
    }

    /** Refus d'une adresse que [HttpRule] n'autorise pas ; null si permise. */
    private fun httpRefused(url: String): NasResult? {
        if (HttpRule.allowed(url, cfg.level)) return null
        val r = NasResult.Failed("http refused", HTTP_REFUSED)
        NasLog.w("", "HTTP refusé vers ${NasLog.mask(hostOf(url))} " +
            "(adresse publique ou cran Partout)")
        return r
    }

    /** Test avec identifiants du chemin de base (PROPFIND Depth 0). */
    fun testOne(url: String): NasResult {
        httpRefused(url)?.let { return it }
        val (r, code) = call(url, segments(cfg.base), null) { u -> propfindRequest(u, "0") }
        // A folder not made yet (404, past the login) is made on the first write.
        return if (code == 404) NasResult.Ok else r
    }

    /** Crée chaque niveau du chemin. Sur 423 (verrou), jusqu'à 3 nouveaux
     *  essais avec une attente croissante (2 s, 4 s, 6 s), en vérifiant
     *  d'abord si le dossier existe déjà. */
    fun ensureDirs(path: List<String>) {
        for (i in 1..path.size) {
            val p = path.take(i)
            var (r, code) = call(need(), p, null) { u -> req(u).method("MKCOL", null).build() }
            var tries = 0
            while (code == 423 && tries < 3) {
                if (dirExists(p)) { r = NasResult.Ok; break }
                tries += 1

                Thread.sleep(2_000L * tries)
                val again = call(need(), p, null) { u -> req(u).method("MKCOL", null).build() }
                r = again.first; code = again.second
            }
            if (r != NasResult.Ok && !mkcolDone(code)) throw NasException(r)
        }
    }

    /** Le dossier existe-t-il déjà ? (PROPFIND Depth 0 ; erreur = faux.) */
    private fun dirExists(p: List<String>): Boolean = runCatching {
        call(need(), p, null) { u -> propfindRequest(u, "0") }.first == NasResult.Ok
    }.getOrDefault(false)

    @Throws(NasException::class)
    fun put(path: List<String>, file: File) {
        val (r, _) = call(need(), path, null) { u ->
            req(u).put(file.asRequestBody("application/octet-stream".toMediaType())).build()
        }
        if (r != NasResult.Ok) throw NasException(r)
    }

    fun put(path: List<String>, text: String) {
        val (r, _) = call(need(), path, null) { u ->
            req(u).put(text.toRequestBody("application/json; charset=utf-8".toMediaType())).build()
        }
        if (r != NasResult.Ok) throw NasException(r)
    }

    fun getText(path: List<String>): String? {
        var body: String? = null
        val (r, code) = call(need(), path, { body = it }) { u -> req(u).get().build() }
        if (code == 404) return null
        if (r != NasResult.Ok) throw NasException(r)
        return body
    }

    /** Lecture binaire ; null si 404. */
    fun getBytes(path: List<String>): ByteArray? {
        val url = build(need(), path)
            ?: throw NasException(NasResult.Failed("bad address"))
        try {
            http.newCall(req(url).get().build()).execute().use { resp ->
                return when {
                    resp.code == 404 -> null
                    !resp.isSuccessful ->
                        throw NasException(NasResult.Failed(
                            "HTTP ${resp.code} · GET ${url.encodedPath}", resp.code))
                    else -> resp.body?.bytes()
                }
            }
        } catch (e: IOException) { throw NasException(mapError(e, url)) }
    }

    /**
     * Lecture du corps ET de l'ETag en une requête. Null si 404.
     * L'ETag sert ensuite de garde d'écriture conditionnelle ([putIfMatch]).
     */
    fun getTagged(path: List<String>): Pair<String, String?>? {
        val url = build(need(), path) ?: throw NasException(NasResult.Failed("bad address"))
        try {
            http.newCall(req(url).get().build()).execute().use { resp ->
                NasLog.t("", "GET ${url.encodedPath}${resp.code}")
                if (resp.code == 404) return null
                when (resp.code) {
                    401, 403 -> throw NasException(NasResult.AuthRefused(resp.code))
                }
                if (!resp.isSuccessful)
                    throw NasException(NasResult.Failed(
                        "HTTP ${resp.code} · GET ${url.encodedPath}", resp.code))
                return (resp.body?.string() ?: "") to resp.header("ETag")
            }
        } catch (e: IOException) { throw NasException(mapError(e, url)) }
    }

    /**
     * PUT conditionnel.
     * ETag connu → If-Match (412 si le fichier a changé) ; fichier absent
     * (existed=false sans ETag) → If-None-Match: * ; existed=true sans ETag →
     * aucun en-tête.
     * @return true si écrit, false si 412 (quelqu'un d'autre a modifié entretemps).
     */
    fun putIfMatch(path: List<String>, text: String, etag: String?, existed: Boolean): Boolean {
        val url = build(need(), path) ?: throw NasException(NasResult.Failed("bad address"))
        val b = req(url).put(text.toRequestBody("application/json; charset=utf-8".toMediaType()))
        if (etag != null) b.header("If-Match", etag) else if (!existed) b.header("If-None-Match", "*")
        try {
            http.newCall(b.build()).execute().use { resp ->
                NasLog.t("", "PUT ${url.encodedPath} (conditionnel) → ${resp.code}")
                if (resp.code == 412) return false
                when (resp.code) {
                    401, 403 -> throw NasException(NasResult.AuthRefused(resp.code))
                }
                if (!resp.isSuccessful)
                    throw NasException(NasResult.Failed(
                        "HTTP ${resp.code} · PUT ${url.encodedPath}", resp.code))
                return true
            }
        } catch (e: IOException) { throw NasException(mapError(e, url)) }
    }

    /** DELETE d'un fichier ; 404 toléré (déjà absent). */
    fun delete(path: List<String>) {
        val (r, code) = call(need(), path, null) { u -> req(u).delete().build() }
        if (r != NasResult.Ok && code != 404) throw NasException(r)
    }

    /**
     * PUT en flux : le corps est lu depuis [open] pendant l'envoi, la
     * progression (octets envoyés) est remontée via [progress].
     */
    @Throws(NasException::class)
    fun putStream(path: List<String>, len: Long, open: () -> InputStream, progress: (Long) -> Unit) {
        val url = build(need(), path) ?: throw NasException(NasResult.Failed("bad address"))
        val body = object : RequestBody() {
            override fun contentType(): MediaType? = "application/octet-stream".toMediaType()
            override fun contentLength(): Long = len
            override fun writeTo(sink: BufferedSink) {
                open().use { input ->
                    val buf = ByteArray(64 * 1024)
                    var sent = 0L
                    while (true) {
                        val n = input.read(buf)
                        if (n < 0) break
                        sink.write(buf, 0, n)
                        sent += n
                        progress(sent)
                    }
                }
            }
        }
        val req = req(url)
            .put(body)
            .build()
        try {
            http.newCall(req).execute().use { resp ->
                NasLog.t("", "PUT ${url.encodedPath} (vidéo) → ${resp.code}")
                when {
                    resp.code == 401 || resp.code == 403 ->
                        throw NasException(NasResult.AuthRefused(resp.code))
                    !resp.isSuccessful ->
                        throw NasException(NasResult.Failed(
                            "HTTP ${resp.code} · PUT ${url.encodedPath}", resp.code))
                }
            }
        } catch (e: IOException) {
            throw NasException(mapError(e, url))
        }
    }

    /**
     * Lecture en FLUX : [read] reçoit le flux et la longueur annoncée.
     * false = 404 ou corps absent ; erreur = exception comme partout.
     */
    @Throws(NasException::class)
    fun getStream(path: List<String>, read: (InputStream, Long) -> Unit): Boolean {
        val url = build(need(), path) ?: throw NasException(NasResult.Failed("bad address"))
        try {
            http.newCall(req(url).get().build()).execute().use { resp ->
                if (resp.code == 404) return false
                when (resp.code) {
                    401, 403 -> throw NasException(NasResult.AuthRefused(resp.code))
                }
                if (!resp.isSuccessful)
                    throw NasException(NasResult.Failed(
                        "HTTP ${resp.code} · GET ${url.encodedPath}", resp.code))
                val body = resp.body ?: return false
                body.byteStream().use { read(it, body.contentLength()) }
            }
        } catch (e: IOException) {
            throw NasException(mapError(e, url))
        }
        return true
    }

    /**
     * Lister les enfants d'un dossier (PROPFIND Depth 1) : noms (décodés), sans
     * l'élément lui-même. Lève [NasException] (ex. AuthRefused).
     */
    fun list(path: List<String>): List<String> {
        var names: List<String> = emptyList()
        val (r, _) = call(need(), path, { body -> names = hrefNames(body) }) { u ->
            propfindRequest(u, "1")
        }
        if (r != NasResult.Ok) throw NasException(r)
        return names
    }

    /**
     * Espace (utilisé, libre) en octets via PROPFIND de quota sur le chemin de
     * base ; pour Koofr, repli sur son API REST. Null quand le serveur n'indique
     * pas sa place (journalisé au plus une fois par jour et par serveur).
     */
    @Throws(NasException::class, IOException::class)
    fun quota(): Pair<Long, Long>? {
        val xml = """<?xml version="1.0" encoding="utf-8"?><d:propfind xmlns:d="DAV:"><d:prop><d:quota-used-bytes/><d:quota-available-bytes/></d:prop></d:propfind>"""
        var body = ""
        val (r, _) = call(need(), segments(cfg.base), { body = it }) { u ->
            req(u).header("Depth", "0")
                .method("PROPFIND", xml.toRequestBody("application/xml; charset=utf-8".toMediaType()))
                .build()
        }
        parseQuota(if (r == NasResult.Ok) body else "")?.let { return it }
        val why = when {
            r != NasResult.Ok -> "réponse ${r.key}"
            body.contains("quota", true) -> "place illimitée ou inconnue"
            else -> "le serveur ne donne pas sa place (WebDAV)"
        }
        val host = need().toHttpUrlOrNull()?.host ?: ""
        if (host.contains("koofr", true)) koofrQuota(host)?.let { return it }
        if (DailyLog.first("quota_$host"))
            NasLog.i("", "Espace libre de ${NasLog.mask(host)} inconnu : $why")
        return null
    }

    /** Quota via l'API REST Koofr (/api/v2/mounts) ; null sur tout souci. */
    private fun koofrQuota(host: String): Pair<Long, Long>? {
        val url = "https://$host/api/v2/mounts".toHttpUrlOrNull() ?: return null
        return try {
            http.newCall(req(url).header("Accept", "application/json").get().build())
                .execute().use { resp ->
                    if (!resp.isSuccessful) {
                        NasLog.i("", "Espace Koofr : réponse ${resp.code}")
                        return null
                    }
                    parseKoofrMounts(resp.body?.string().orEmpty())
                }
        } catch (e: Throwable) {
            NasLog.i("", "Espace Koofr illisible : ${e.javaClass.simpleName}")
            null
        }
    }

    /** Dossiers à la racine d'une adresse (PROPFIND Depth 1) ; null en cas d'échec. */
    fun rootFolders(url: String): List<String>? = rootFoldersCode(url).first

    /** Comme [rootFolders], avec le code HTTP de la réponse. */
    fun rootFoldersCode(url: String): Pair<List<String>?, Int> {
        var names: List<String>? = null
        val (r, code) = call(url, emptyList(), { body -> names = hrefNames(body) }) { u ->
            propfindRequest(u, "1")
        }
        return (if (r == NasResult.Ok) names else null) to code
    }

    /** Noms décodés des `<href>`, sans l'élément lui-même. */
    private fun hrefNames(body: String): List<String> =
        Regex("<(?:\\w+:)?href>(.*?)</(?:\\w+:)?href>", RegexOption.IGNORE_CASE)
            .findAll(body)
            .map { URLDecoder.decode(it.groupValues[1].replace("&amp;", "&").trimEnd('/').substringAfterLast('/').replace("+", "%2B"), "UTF-8") }
            .toList()
            .drop(1)  // premier href = le dossier interrogé lui-même

    // ------------- Interne -------------

    @Throws(NasException::class)
    private fun need(): String =
        activeUrl ?: throw NasException(NasResult.Unreachable("not connected"))

    private fun req(u: HttpUrl, withAuth: Boolean = true): Request.Builder =
        Request.Builder().url(u).also { if (withAuth) it.header("Authorization", authHeader) }

    private fun propfindRequest(u: HttpUrl, depth: String, withAuth: Boolean = true): Request {
        val xml = """<?xml version="1.0" encoding="utf-8"?><d:propfind xmlns:d="DAV:"><d:prop><d:resourcetype/><d:getcontentlength/><d:getlastmodified/></d:prop></d:propfind>"""
        return req(u, withAuth).header("Depth", depth)
            .method("PROPFIND", xml.toRequestBody("application/xml; charset=utf-8".toMediaType()))
            .build()
    }

    /** URL de [path] sous [base] ; null si l'adresse est refusée ou illisible.
     *  Fixe aussi l'adresse de l'appel en cours pour l'épinglage. */
    private fun build(base: String, path: List<String>): HttpUrl? {
        current.set(base.trim().trimEnd())
        if (!HttpRule.allowed(base, cfg.level)) return null
        val b = base.trim().trimEnd().toHttpUrlOrNull() ?: return null
        val nb = b.newBuilder()
        path.filter { it.isNotEmpty() }.forEach { nb.addPathSegment(it) }
        return nb.build()
    }

    /** Si la réponse est 405 sans « / » final, un PROPFIND est retenté avec
     *  « / » final ; les autres méthodes ne sont pas rejouées. */
    private fun call(
        base: String,
        path: List<String>,
        onBody: ((String) -> Unit)?,
        make: (HttpUrl) -> Request,
    ): Pair<NasResult, Int> {
        val u = build(base, path) ?: return NasResult.Failed("bad address") to 0
        seenLeaf.set(null)
        return try {
            val first = send(u, path, onBody, make)
            if (first.second == 405 && !u.encodedPath.endsWith("/") && path.isNotEmpty()) {
                val slash = u.newBuilder().addPathSegment("").build()
                if (make(slash).method == "PROPFIND") {
                    NasLog.i("", "${u.encodedPath} : nouvel essai avec « / » final")
                    send(slash, path, onBody, make)
                } else first
            } else first
        } catch (e: IOException) {
            mapError(e, u) to 0
        }
    }

    @Throws(IOException::class)
    private fun send(
        u: HttpUrl,
        path: List<String>,
        onBody: ((String) -> Unit)?,
        make: (HttpUrl) -> Request,
    ): Pair<NasResult, Int> = http.newCall(make(u)).execute().use { resp ->
            val code = resp.code
            val what = "${resp.request.method} ${u.encodedPath}"
            NasLog.t("", "$what$code (${resp.protocol})")
            if (code >= 400 && code != 404 && code != 401 && code != 403 &&
                (code != 405 && code != 423 || resp.request.method != "MKCOL")) {
                // Détails du refus utiles au dépannage à distance.
                val detail = "$code ${resp.message} (${NasLog.mask(u.host)}:${u.port}, ${resp.protocol}, " +
                    "serveur ${resp.header("Server") ?: "?"}" +
                    (resp.header("") ?: "") +
                    ", autorisé ${resp.header("Allow") ?: "?"})"
                NasLog.w("", "$what$detail")
            }
            when {
                code == 401 || code == 403 ->
                    return NasResult.AuthRefused(code) to code
                // 502/503/504 : l'intermédiaire n'a pas pu joindre le serveur.
                code in 502..504 ->
                    return NasResult.Unreachable("HTTP $code") to code
            }
            if (code in 200..299) {
                if (onBody != null) {
                    val body = resp.body?.string() ?: ""
                    onBody(body)
                }
                NasResult.Ok to code
            } else NasResult.Failed(
                "HTTP $code$what${NasLog.mask(u.host)}:${u.port}",
                code,
            ) to code
        }

    /**
     * Traduit une IOException réseau en [NasResult] ; un certificat inconnu est
     * distingué des autres échecs TLS.
     */
    private fun mapError(e: IOException, u: HttpUrl): NasResult {
        // Chaîne des causes (4 au plus) pour le journal.
        val chain = generateSequence<Throwable>(e) { it.cause }
            .take(4).joinToString("") { "${it.javaClass.simpleName}: ${it.message}" }
        if (e is SSLException)
            NasLog.w("", "Erreur TLS vers ${NasLog.mask(u.host)}:${u.port} : $chain")
        else NasLog.d("", "Erreur réseau : $chain")
        // Leaf vu pendant l'appel, sinon relu par une poignée de main à part.
        var leaf = seenLeaf.get()
        if (leaf == null && e is SSLException) leaf = grabLeaf(u.host, u.port)
        if (leaf != null && e is SSLException && !pinnedOkFor(leaf, u)) {
            val addrUrl = current.get() ?: ""
            NasLog.w("", "Certificat refusé pour l'${addrNo(addrUrl)} " +
                "(${NasLog.mask(hostOf(addrUrl))}" +
                "${Certs.spki(leaf)}, certificat entier ${fingerprint(leaf)}${leaf
                .subjectX500Principal.name}, adresses approuvées ${cfg.pins.size}, " +
                "ancienne empreinte ${if (pinned.isNotEmpty()) "présente" else "absente"}")
            return NasResult.CertUnknown(
                fingerprint(leaf),
                PinRules.changed(addrUrl, cfg.pins, pinned),
                leaf.subjectX500Principal.name,
                leaf.notAfter.time,
                Certs.spki(leaf), leaf.issuerX500Principal.name, addrUrl,
            )
        }
        if (e is SSLException) {
            // Message de la cause la plus profonde.
            val msg = generateSequence<Throwable>(e) { it.cause }.last().message
            return NasResult.Failed("TLS: ${msg ?: e.javaClass.simpleName}")
        }
        return when (e) {
            is UnknownHostException, is SocketTimeoutException, is ConnectException,
            is NoRouteToHostException, is SocketException,
            -> NasResult.Unreachable(e.javaClass.simpleName)
            else -> if (e.message?.contains("timeout", true) == true)
                NasResult.Unreachable("timeout")
            else NasResult.Failed("${e.javaClass.simpleName}: ${e.message}")
        }
    }

    /** Épinglage pour UNE adresse donnée (leaf pris pendant son échec TLS) :
     *  pose current le temps du contrôle, sans toucher à l'appel en cours. */
    private fun pinnedOkFor(leaf: X509Certificate, u: HttpUrl): Boolean {
        val prev = current.get()
        return try {
            if (prev == null) current.set(u.toString().trimEnd())
            pinnedOk(leaf)
        } finally {
            current.set(prev)
        }
    }

    // ------------------------------------------------------------------
    // Navigateur de fichiers : MOVE/COPY côté serveur, listing détaillé,
    // existence d'un élément, casse réelle d'un dossier.
    // ------------------------------------------------------------------

    /** MOVE côté serveur (WebDAV) : déplace/renomme [from] → [to]. */
    @Throws(NasException::class)
    fun move(from: List<String>, to: List<String>, overwrite: Boolean = false): Int =
        davCopyMove("MOVE", from, to, overwrite)

    /** COPY côté serveur (WebDAV, Depth infini) : duplique [from] → [to]. */
    @Throws(NasException::class)
    fun copy(from: List<String>, to: List<String>, overwrite: Boolean = false): Int =
        davCopyMove("COPY", from, to, overwrite)

    /** MOVE/COPY côté serveur (WebDAV). Destination ABSOLUE construite par
     *  [build] sur la même base. Retourne le code HTTP ; lève [NasException]
     *  sur 401/403 ou erreur réseau. */
    @Throws(NasException::class)
    private fun davCopyMove(method: String, from: List<String>, to: List<String>, overwrite: Boolean): Int {
        val base = need()
        val src = build(base, from) ?: throw NasException(NasResult.Failed("bad address"))
        val dst = build(base, to) ?: throw NasException(NasResult.Failed("bad address"))
        return try {
            http.newCall(
                req(src).header("Destination", dst.toString())
                    .header("Overwrite", if (overwrite) "T" else "F")
                    .header("Depth", "infinity")
                    .method(method, null).build(),
            ).execute().use { resp ->
                NasLog.i("", "$method ${src.encodedPath}${dst.encodedPath} : ${resp.code}")
                if (resp.code == 401 || resp.code == 403) throw NasException(NasResult.AuthRefused(resp.code))
                resp.code
            }
        } catch (e: IOException) {
            throw NasException(mapError(e, src))
        }
    }

    /** L'élément existe-t-il ? (PROPFIND Depth 0 ; 404 → faux.) */
    @Throws(NasException::class)
    fun exists(path: List<String>): Boolean {
        val (r, code) = call(need(), path, null) { u -> propfindRequest(u, "0") }
        if (code == 404) return false
        if (r != NasResult.Ok) throw NasException(r)
        return true
    }

    /** Entrées d'un dossier (PROPFIND Depth 1) ; vide si 404. */
    fun entries(path: List<String>): List<DavEntry> {
        var out: List<DavEntry> = emptyList()
        val (r, code) = call(need(), path, { body -> out = parseEntries(body) }) { u ->
            propfindRequest(u, "1")
        }
        if (code == 404) return emptyList()
        if (r != NasResult.Ok) throw NasException(r)
        return out
    }

    /**
     * Retrouve sur le serveur la casse réelle d'un dossier saisi.
     * Un niveau introuvable garde, avec la suite, la graphie demandée.
     * Au dernier niveau, plusieurs variantes sont départagées par [pickVariant]
     * (date de modification de [marker] dans chaque variante, si donné) ; les
     * variantes écartées sont rendues dans others. Aux niveaux intermédiaires :
     * la graphie exacte si elle existe, sinon la première par ordre alphabétique.
     */
    fun resolveFolderCase(folder: String, marker: String? = null): FolderResolution {
        val wanted = segments(folder)
        val resolved = ArrayList<String>()
        var others: List<String> = emptyList()
        for ((index, segment) in wanted.withIndex()) {
            // Un échec de lecture vaut « aucun dossier connu » à ce niveau.
            val children = try {
                entries(resolved).filter { it.isFolder }.map { it.name }
            } catch (e: NasException) {
                null
            }
            val variants = (children ?: emptyList()).filter { it.equals(segment, true) }
            if (variants.isEmpty()) {
                resolved += wanted.drop(index)
                break
            }
            val last = index == wanted.lastIndex
            val chosen = when {
                variants.size == 1 -> variants.single()
                last -> {
                    val modified = variants.associateWith { branch ->
                        if (marker == null) null
                        else runCatching {
                            entries(resolved + branch)
                                .firstOrNull { it.name == marker }?.lastModified
                        }.getOrNull()
                    }
                    pickVariant(segment, modified)
                }
                segment in variants -> segment
                else -> variants.sorted().first()
            }
            if (last) {
                others = (variants - chosen)
                    .map { "/" + (resolved + it).joinToString("/") }
            }
            resolved += chosen
        }
        return FolderResolution(
            folder,
            "/" + resolved.joinToString("/"),
            resolved != wanted,
            others,
        ).also { if (it.changed)
            NasLog.i("", "Dossier « $folder » trouvé sous « ${it.folder}")
        }
    }

    companion object {
        /** Le niveau est-il en place après la création ? (2xx, 405 = existe déjà, 301.) */
        fun mkcolDone(code: Int): Boolean = code in 200..299 || code == 405 || code == 301

        /** Lit le certificat feuille présenté par [host]:[port] par une poignée
         *  de main à part (aucune donnée échangée) ; null en cas d'échec. */
        fun grabLeaf(host: String, port: Int): X509Certificate? = try {
            var leaf: X509Certificate? = null
            val reader = object : X509TrustManager {
                override fun checkClientTrusted(chain: Array<X509Certificate>, authType: String) {}
                override fun checkServerTrusted(chain: Array<X509Certificate>, authType: String) {
                    leaf = chain.firstOrNull()
                }
                override fun getAcceptedIssuers(): Array<X509Certificate> = arrayOf()
            }
            val ctx = SSLContext.getInstance("TLS")
            ctx.init(null, arrayOf(reader), null)
            (ctx.socketFactory.createSocket() as SSLSocket).use { s ->
                s.connect(InetSocketAddress(host, port), 6000)
                s.soTimeout = 8000
                s.startHandshake()
            }
            leaf
        } catch (e: Exception) {
            NasLog.d("", "Lecture du certificat impossible : ${e.javaClass.simpleName}")
            null
        }

        /** Segments non vides d'un chemin. */
        fun segments(path: String): List<String> = path.split('/').filter { it.isNotBlank() }

        /** Analyse la réponse /api/v2/mounts de Koofr (espaces en Mo) : montage
         *  principal, sinon le premier ; (utilisé, libre) en octets, ou null. */
        fun parseKoofrMounts(json: String): Pair<Long, Long>? = runCatching {
            val arr = JSONObject(json).getJSONArray("mounts")
            if (arr.length() == 0) return null
            val all = (0 until arr.length()).map { arr.getJSONObject(it) }
            val mount = all.firstOrNull { it.optBoolean("isPrimary") } ?: all.first()
            val total = mount.optLong("spaceTotal", -1L)
            val used = mount.optLong("spaceUsed", -1L)
            if (total > 0L && used >= 0L)
                (used * 1048576L) to ((total - used).coerceAtLeast(0L) * 1048576L)
            else null
        }.getOrNull()

        /** (utilisé, libre) lus dans une réponse PROPFIND de quota ; null si
         *  absents ou négatifs. */
        fun parseQuota(body: String): Pair<Long, Long>? {
            fun v(tag: String): Long? =
                Regex("<(?:\\w+:)?$tag>\\s*(-?\\d+)\\s*</(?:\\w+:)?$tag>", RegexOption.IGNORE_CASE)
                    .find(body)?.groupValues?.get(1)?.toLongOrNull()
            val used = v("quota-used-bytes") ?: return null
            val free = v("quota-available-bytes") ?: return null
            return if (used >= 0L && free >= 0L) used to free else null
        }

        /** Empreinte SHA-256 du certificat entier. */
        fun fingerprint(cert: X509Certificate): String =
            MessageDigest.getInstance("SHA-256").digest(cert.encoded)
                .joinToString(":") { "%02X".format(it) }

        /** Hôte d'une URL, ou l'URL elle-même si illisible. */
        fun hostOf(url: String): String = url.toHttpUrlOrNull()?.host ?: url

        fun pickVariant(requested: String, syncModified: Map<String, Long?>): String =
            DavXml.pickVariant(requested, syncModified)

        fun parseEntries(xml: String): List<DavEntry> = DavXml.parseEntries(xml)
    }
}
