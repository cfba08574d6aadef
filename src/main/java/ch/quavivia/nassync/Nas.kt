package ch.quavivia.nassync

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.work.ListenableWorker
import ch.quavivia.nassync.backup.Backups
import ch.quavivia.nassync.net.LAYOUT_ASK
import ch.quavivia.nassync.net.NasClient
import ch.quavivia.nassync.net.NasException
import ch.quavivia.nassync.net.NasResult
import ch.quavivia.nassync.policy.QuietHours
import ch.quavivia.nassync.settings.Migrated
import ch.quavivia.nassync.settings.NasStore
import ch.quavivia.nassync.status.NasStatus
import ch.quavivia.nassync.status.Problem
import ch.quavivia.nassync.tech.DeviceEntry
import ch.quavivia.nassync.tech.DeviceRegistry
import ch.quavivia.nassync.tech.Layout
import ch.quavivia.nassync.work.Triggers
import java.util.Calendar
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Le socle partagé : l'état commun à la synchro et à la sauvegarde,
 * monté une seule fois au démarrage par install().
 */
object Nas {
    /**
     * The silent alerts use a separate channel because Android fixes a channel's importance once
     * the channel is created.
     */
    private const val CH = "nassync_alerts"
    private const val CH_SILENT = "nassync_alerts_silent"
    const val EXTRA_OPEN = "nassync_open"

    lateinit var app: Context
        private set
    lateinit var host: SyncHost
        private set
    lateinit var store: NasStore
        private set
    lateinit var backups: Backups
        private set
    /** Vrai une fois install() passé. */
    val ready: Boolean get() = ::store.isInitialized

    /**
     * À appeler une fois au démarrage de l'app, depuis son onCreate.
     * `migrate` convertit les réglages d'une ancienne version, au premier lancement seulement.
     */
    @Throws(InterruptedException::class)
    fun install(
        ctx: Context,
        host: SyncHost,
        worker: Class<out ListenableWorker>,
        migrate: (() -> Migrated?)? = null,
    ) {
        // Keeps the application context so this object never holds on to an Activity.
        app = ctx.applicationContext
        Nas.host = host
        store = NasStore(app, host.secretAlias)
        backups = Backups(store, host.envelopeId, host.backupExt)
        if (host.backupsWaitForUserDevices) {
            backups.waitForUser = { store.settings().user to host.appVersion() }
        }
        Triggers.worker = worker
        Triggers.store = store

        // An empty migratedVersion marks the first launch. The fresh-install branch records
        // VERSION, so the block is skipped on later launches.
        if (store.migratedVersion.isEmpty()) {
            store.putLong("first_run_at", System.currentTimeMillis())
            // Any failure in the conversion is logged and handled like a fresh install, so startup
            // goes on.
            val old = try {
                migrate?.invoke()
            } catch (e: Throwable) {
                NasLog.e("migration", "Conversion des réglages impossible", e)
                null
            }
            if (old != null) {
                store.applyMigration(old, NasSync.VERSION)
                // This flag makes ensureLayout keep the converted folder and never ask the layout
                // question.
                store.putStr("migrated_from_old", "1")
                if (store.settings().folder.isEmpty()) {
                    store.update { it.copy(folder = host.newInstallFolder) }
                }
                if (store.deviceName.isEmpty()) {
                    store.deviceName = host.suggestDeviceName()
                }
            } else {
                if (store.settings().folder.isEmpty()) {
                    store.update { it.copy(folder = host.newInstallFolder) }
                }
                if (store.deviceName.isEmpty()) {
                    store.deviceName = host.suggestDeviceName()
                }
                store.migratedVersion = NasSync.VERSION
            }
        }
        // Status is loaded last, so it reads the settings as they are after any migration.
        NasStatus.load(store)
    }

    /** Les appareils inscrits sous la racine de l'app sur le NAS. */
    fun registry(nas: NasClient, appRoot: List<String>): List<DeviceEntry> =
        DeviceRegistry.read(
            nas, appRoot, host.knownDevices(nas, appRoot),
            store.settings().user, host.otherAppWriters, store.deviceName,
        )

    /**
     * La disposition du NAS, décidée une fois par destination : renvoie le
     * dossier à utiliser, ou lève une erreur « layout » tant que l'utilisateur
     * n'a pas répondu à la question.
     */
    @Throws(NasException::class, JSONException::class)
    fun ensureLayout(nas: NasClient, dest: String, folder: String, user: String): String {
        if (!ready) return folder
        // Appareil verrouillé ou réglages repris d'une ancienne version : le dossier reste tel quel.
        if (store.deviceLocked) return folder
        if (store.str("migrated_from_old") == "1") return folder
        val memo = "layout_ok_$dest"
        // The memo holds the folder last approved for this destination. If the user changes the
        // folder, the memo no longer matches and the NAS is checked again.
        if (store.str(memo) == folder) return folder
        return when (val d = Layout.check(nas, folder, user, host.userFolderLevel, host.deviceFolderMarkers)) {
            is Layout.Decision.Use -> {
                val layout = Layout.path(d.folder)
                if (store.str("layout_ask").isNotEmpty()) store.putStr("layout_ask", "")
                setFolder(dest, layout)
                // Stores the resolved path, which setFolder has just written, so the next call
                // with that folder hits the memo.
                store.putStr(memo, layout)
                NasLog.i("dossier", if (d.joined) "Installation neuve : rejoint le dossier existant $layout" else "Installation neuve : dossier $layout")
                layout
            }
            is Layout.Decision.Ask -> {
                // The question keeps the folder as it was when asked. layoutQuestion drops it once
                // that folder has changed.
                store.putStr("layout_ask", JSONObject()
                    .put("dest", dest).put("folder", folder)
                    .put("proposal", Layout.path(d.proposal))
                    .put("doubts", JSONArray(d.doubts.map { it.name }))
                    .put("found", JSONArray(d.found)).toString())
                NasLog.w("dossier", "Installation neuve : disposition du NAS pas claire (${d.found.joinToString(", ")}), rien n'est écrit avant ta réponse")
                // The throw stops the caller before anything is written to the NAS.
                throw NasException(NasResult.Failed("layout", LAYOUT_ASK))
            }
        }
    }

    /** La question qui attend encore, si le dossier proposé n'a pas bougé depuis. */
    fun layoutQuestion(): JSONObject? {
        val raw = store.str("layout_ask").ifEmpty { return null }
        // Unreadable JSON counts as no pending question.
        val o = runCatching { JSONObject(raw) }.getOrNull() ?: return null
        return if (folderOf(o.optString("dest")) == o.optString("folder")) o else null
    }

    /** L'utilisateur accepte le dossier proposé. */
    fun acceptLayout(q: JSONObject) {
        val dest = q.optString("dest"); val layout = q.optString("proposal")
        // On écrit dossier et fanion avant d'oublier la question.
        setFolder(dest, layout)
        store.putStr("layout_ok_$dest", layout)
        store.putStr("layout_ask", "")
        NasLog.i("dossier", "Installation neuve : dossier $layout confirmé")
        // Syncs right away, since the last run stopped on the layout error.
        host.syncNow()
    }

    /** Le dossier d'une destination — racine NAS, ou un relais. */
    private fun folderOf(dest: String): String? {
        val s = store.settings()
        // An unknown service id gives null, so no question for it ever matches.
        return if (dest == "nas") s.folder else s.services.firstOrNull { it.id == dest }?.folder
    }

    private fun setFolder(dest: String, folder: String) {
        // Skips a settings write when nothing changes.
        if (folderOf(dest) == folder) return
        store.update { s -> if (dest == "nas") s.copy(folder = folder) else s.copy(services = s.services.map { if (it.id == dest) it.copy(folder = folder) else it }) }
    }

    /**
     * Notifie un problème, une seule fois par problème et par clé ; pendant
     * les heures calmes, la notification est mise de côté.
     */
    fun notifyProblem(problem: Problem, key: String, title: String, text: String) {
        if (!ready) return
        if (problem == Problem.NONE) return
        // For example, "CERT:nas", or "AUTH:" when no key is given.
        val id = "${problem.name}:$key"
        // Only the last id is kept, so a different problem in between lets this one notify again.
        if (store.str("notified") == id) return                               // déjà notifié pour ce problème
        val s = store.settings()
        val cal = Calendar.getInstance()
        // Minutes since midnight, for example 22:30 gives 1350.
        val now = cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE)
        if (s.quietOn && QuietHours.inside(s.quietFrom, s.quietTo, now)) {
            store.putStr(
                "pending_notice",
                listOf(problem.name, key, title, text).joinToString("\u0001"),
            )
            return                                                            // rejoué par flushPending()
        }
        post(id, title, text, s.silent)
    }

    /** Rejoue la notification mise de côté pendant les heures calmes, une fois celles-ci passées. */
    fun flushPending() {
        if (!ready) return // avant install(), l'état n'existe pas encore
        val raw = store.str("pending_notice")
        if (raw.isEmpty()) return
        val p = raw.split("\u0001")
        val s = store.settings()
        val cal = Calendar.getInstance()
        val now = cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE)
        if (s.quietOn && QuietHours.inside(s.quietFrom, s.quietTo, now)) return
        // Cleared before posting, so a notice whose post fails is not replayed.
        store.putStr("pending_notice", "")
        if (p.size == 4) post("${p[0]}:${p[1]}", p[2], p[3], s.silent)
    }

    /** Les notifications les plus courantes, partagées par la synchro et la
     *  sauvegarde ; seul le nom d'application diffère (host.appName), et le
     *  texte suit la langue : host.localized(app). */
    fun notifyFor(problem: Problem, key: String = "") {
        // Any other problem, NONE included, posts nothing.
        val res = when (problem) {
            Problem.AUTH -> R.string.ns_n_auth
            Problem.CERT -> R.string.ns_n_cert_unknown
            Problem.CERT_CHANGED -> R.string.ns_n_cert
            Problem.FULL -> R.string.ns_n_full
            Problem.UPDATE -> R.string.ns_n_update
            Problem.FORMAT -> R.string.ns_n_format
            Problem.LAYOUT -> R.string.ns_n_layout
            else -> return
        }
        val appName = host.appName
        val text = host.localized(app).getString(res)
        notifyProblem(problem, key, appName, text)
    }

    /**
     * Ce qu'on ouvre au toucher : pour un problème « OTHER », sa clé ;
     * sinon, ou sans clé, c'est la synchro.
     */
    fun openOf(id: String): String {
        val p = id.split(':')
        // "OTHER:backup" opens "backup". "OTHER:" and every other problem open "sync".
        return if (p.getOrNull(0) == "OTHER") p.getOrNull(1).orEmpty().ifEmpty { "sync" } else "sync"
    }

    /** Le problème s'est résolu : l'avertissement doit pouvoir réapparaître. */
    fun clearProblem() {
        if (!ready) return
        store.putStr("notified", "")
    }

    private fun post(id: String, title: String, text: String, silent: Boolean) {
        // Without a NotificationManager nothing is posted and "notified" stays unchanged.
        val nm = app.getSystemService(NotificationManager::class.java) ?: return
        val channel = if (silent) CH_SILENT else CH
        runCatching {
            // Creating an existing channel again is harmless and keeps its current importance.
            nm.createNotificationChannel(
                NotificationChannel(
                    channel,
                    host.localized(app).getString(R.string.ns_notif_channel),
                    if (silent) NotificationManager.IMPORTANCE_MIN
                    else NotificationManager.IMPORTANCE_DEFAULT,
                ),
            )
            // Le toucher ouvre l'app sur l'écran qui parle du problème.
            val open = app.packageManager.getLaunchIntentForPackage(app.packageName)?.apply {
                putExtra(EXTRA_OPEN, openOf(id))
                addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            }
            val pi = open?.let {
                // The fixed request code with FLAG_UPDATE_CURRENT makes the newest extra replace
                // the old one.
                PendingIntent.getActivity(
                    app, 4711, it, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
                )
            }
            val builder = NotificationCompat.Builder(app, channel)
                .setSmallIcon(host.notificationIcon)
                .setContentTitle(title)
                .setContentText(text)
                .setStyle(NotificationCompat.BigTextStyle().bigText(text))
                .setAutoCancel(true)
            if (pi != null) builder.setContentIntent(pi)
            val n = builder.build()
            nm.notify(4711, n)       // un seul avertissement, mis à jour sur place
            // Recorded only after notify succeeds, so a failed post is tried again on the next
            // call.
            store.putStr("notified", id)
        }.onFailure { NasLog.w("notif", "Notification impossible : ${it.javaClass.simpleName}") }
    }
}
