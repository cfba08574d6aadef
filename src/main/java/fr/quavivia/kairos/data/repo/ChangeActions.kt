package fr.quavivia.kairos.data.repo

/** Actions de journal (valeurs stockées de [ChangeLogEntity.action]). */
object ChangeActions {
    /**
     * Values are stored in the change log, so renaming one leaves existing entries unmatched.
     */
    const val UPDATE = "update"
    const val CREATE = "create"
    const val DELETE = "delete"
    const val RESOLVE = "resolve"
    const val IMPORT = "import"
    const val PURGE = "purge"
    const val RESTORE = "restore"
}
