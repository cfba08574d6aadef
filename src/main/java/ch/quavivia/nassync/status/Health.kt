package ch.quavivia.nassync.status

/** Santé de la synchro montrée par la carte d'état. */
enum class Health(val key: String) {
    NOT_CONFIGURED("not_configured"), OK("ok"), PARTIAL("partial"),
    WAITING("waiting"), OUT_OF_REACH("out_of_reach"), ERROR("error");

    companion object {
        fun of(key: String): Health = entries.firstOrNull { it.key == key } ?: NOT_CONFIGURED
    }
}
