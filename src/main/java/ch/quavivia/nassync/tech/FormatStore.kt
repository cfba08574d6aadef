package ch.quavivia.nassync.tech

import ch.quavivia.nassync.net.NasClient

/** Le fichier de format du module, `<appRoot>/_System/format.json` ([FormatInfo]). */
object FormatStore {
    const val FILE = "format.json"

    fun path(appRoot: List<String>) = appRoot + listOf("_System", FILE)

    /** Le texte du fichier ; null s'il n'existe pas. */
    fun read(nas: NasClient, appRoot: List<String>): String? = nas.getText(path(appRoot))

    /**
     * Réécrit le fichier avec [f] appliqué au contenu actuel (null : absent ou illisible), par
     * écriture conditionnelle : un autre appareil qui écrit entre-temps fait relire (3 essais).
     */
    fun update(nas: NasClient, appRoot: List<String>, f: (FormatInfo?) -> FormatInfo): Boolean {
        nas.ensureDirs(appRoot + "_System")
        repeat(3) {
            val cur = nas.getTagged(path(appRoot))
            val next = f(FormatInfo.parse(cur?.first))
            if (nas.putIfMatch(path(appRoot), next.toJson(), cur?.second, cur != null)) return true
        }
        return false
    }
}
