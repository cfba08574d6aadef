/*
 * Holds Compose state describing the last sync outcome and mirrors it into a NasStore. load must
 * run first: it remembers the store and restores the persisted values, and until then report and
 * notConfigured update only the in-memory state. report derives health and problem through
 * HealthRules, and only a success also records its time and destinations.
 */
package ch.quavivia.nassync.status

import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf

import ch.quavivia.nassync.net.NasResult
import ch.quavivia.nassync.settings.NasStore
import ch.quavivia.nassync.work.Gate

/**
 * État de santé observable par l'interface. Chaque rapport alimente l'onglet
 * État ET les valeurs persistées dans le [NasStore] (relues par [load]).
 */
object NasStatus {
    /**
     * Null until load runs; while it is null, every write to storage is skipped.
     */
    private var store: NasStore? = null
    val health = mutableStateOf(Health.NOT_CONFIGURED)
    val problem = mutableStateOf(Problem.NONE)
    val lastKey = mutableStateOf("")
    val lastOkAt = mutableLongStateOf(0L)
    val lastAt = mutableLongStateOf(0L)
    val running = mutableStateOf(false)
    val destinations = mutableStateOf<List<String>>(emptyList())

    fun load(s: NasStore) {
        store = s
        health.value = Health.of(s.str("st_health"))
        // An unknown stored name falls back to NONE instead of throwing.
        problem.value = runCatching { Problem.valueOf(s.str("st_problem", "NONE")) }.getOrDefault(Problem.NONE)
        lastKey.value = s.str("st_key")
        lastOkAt.longValue = s.long("st_ok_at")
        lastAt.longValue = s.long("st_at")
        // Destinations are stored as one newline-joined string; empty pieces are dropped, so an
        // empty stored value gives an empty list.
        destinations.value = s.str("st_dest").split('\n').filter { it.isNotEmpty() }
    }

    /**
     * dest defaults to the current destinations, so an Ok report without dest keeps them
     * unchanged.
     */
    fun report(
        r: NasResult,
        partial: Boolean = false,
        outOfReach: Boolean = false,
        dest: List<String> = destinations.value
    ) {
        val s = store
        val now = System.currentTimeMillis()
        // Without a store, waiting is taken as false.
        val waiting = s?.let { Gate.waiting(it) } ?: false
        health.value = HealthRules.healthOf(r, waiting, partial, outOfReach)
        problem.value = HealthRules.problemOf(r)
        lastKey.value = r.key
        lastAt.longValue = now
        // lastOkAt and destinations change only on success, so a failure keeps the last good time
        // and list.
        if (r == NasResult.Ok) {
            lastOkAt.longValue = now
            destinations.value = dest
        }
        s?.let {
            it.putStr("st_health", health.value.key)
            it.putStr("st_problem", problem.value.name)
            it.putStr("st_key", r.key)
            it.putLong("st_at", now)
            if (r == NasResult.Ok) {
                it.putLong("st_ok_at", now)
                it.putStr("st_dest", dest.joinToString("\n"))
            }
        }
    }

    /**
     * Only health changes; problem, key and times keep their previous values.
     */
    fun notConfigured() {
        health.value = Health.NOT_CONFIGURED
        store?.putStr("st_health", Health.NOT_CONFIGURED.key)
    }
}
