package fr.quavivia.kairos.ui.util

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * Flux d'horloge à la minute : émet l'heure courante tout de suite, puis attend
 * la minute suivante (+50 ms) avant chaque nouvelle émission.
 */
fun minuteTicker(): Flow<Long> = flow {
    var now = System.currentTimeMillis()
    emit(now)
    while (true) {
        val perMinute = 60_000L
        // At 12:00:30.000 this waits 30,050 ms. The 50 ms margin lands just past the boundary, and
        // reading the clock again stops drift.
        delay(perMinute - now % perMinute + 50)
        now = System.currentTimeMillis()
        emit(now)
    }
}
