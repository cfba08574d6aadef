package ch.quavivia.nassync.work

import ch.quavivia.nassync.settings.NasStore

/** Attente entre deux essais : l'heure du prochain essai est gardée dans le store (`gate_next`). */
object Gate {
    fun nextTryAt(store: NasStore): Long = store.long("gate_next")

    fun waiting(store: NasStore): Boolean = nextTryAt(store) > System.currentTimeMillis()
}
