package ch.quavivia.nassync

/**
 * La version et le format de NasSync.
 */
object NasSync {
    /**
     * Written as the migrated version on first launch.
     */
    const val VERSION = "1.0.4"
    const val FORMAT = 1
}
