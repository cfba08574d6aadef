package ch.quavivia.nassync.work

import androidx.work.ListenableWorker
import ch.quavivia.nassync.settings.NasStore

/** Ce que [ch.quavivia.nassync.Nas.install] confie aux déclencheurs : le worker de l'hôte et le store. */
object Triggers {
    lateinit var worker: Class<out ListenableWorker>
    lateinit var store: NasStore
}
