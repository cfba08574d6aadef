package ch.quavivia.nassync.providers

/** Services en ligne connus ; [OTHER] : toute adresse WebDAV saisie à la main. */
enum class Provider(val key: String) {
    KDRIVE("kdrive"), KOOFR("koofr"), OTHER("other");

    companion object {
        fun of(key: String): Provider = entries.firstOrNull { it.key == key } ?: OTHER
    }
}
