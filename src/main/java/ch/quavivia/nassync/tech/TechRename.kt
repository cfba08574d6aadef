package ch.quavivia.nassync.tech

import ch.quavivia.nassync.NasLog
import ch.quavivia.nassync.net.NasClient
import ch.quavivia.nassync.net.NasClient.Companion.segments

/** Applique un plan de [RenamePlans] sur le serveur, par MOVE, une fois tous les appareils prêts. */
object TechRename {
    /** Permis quand le format est lu et qu'aucun appareil actif ne le lit mal (fermé par défaut). */
    fun canRename(plan: RenamePlans.Plan, f: FormatInfo?, devices: List<DeviceEntry>, now: Long): Boolean =
        plan.listReceived && f != null && DeviceRegistry.ready(devices, now, maxOf(1, f.format))

    /** Écrire, relire et effacer un fichier d'essai sous `_System` : le serveur suit-il ? */
    fun selfTest(nas: NasClient, appRoot: List<String>): Boolean = runCatching {
        val probe = appRoot + listOf("_System", ".rename-test")
        nas.ensureDirs(appRoot + "_System")
        nas.put(probe, "ok")
        val back = nas.getText(probe)
        nas.delete(probe)
        back == "ok"
    }.getOrDefault(false)

    /** Les renommages encore à faire : la source existe et la cible pas encore. */
    fun steps(nas: NasClient, appRoot: List<String>, plan: RenamePlans.Plan): List<Pair<List<String>, List<String>>> =
        plan.renames.map { (appRoot + segments(it.from)) to (appRoot + segments(it.to)) }
            .filter { (from, to) -> nas.exists(from) && !nas.exists(to) }

    /** Exécute les MOVE ; une ligne par renommage. */
    fun run(nas: NasClient, steps: List<Pair<List<String>, List<String>>>): List<String> = steps.map { (from, to) ->
        val code = runCatching { nas.move(from, to) }.getOrDefault(0)
        val line = "${from.last()} → ${to.last()} : " + if (code in 200..299) "ok" else "HTTP $code"
        NasLog.i("renommage", line)
        line
    }
}
