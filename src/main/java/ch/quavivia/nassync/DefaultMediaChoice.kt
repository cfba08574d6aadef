package ch.quavivia.nassync

import androidx.compose.runtime.Composable
import ch.quavivia.nassync.settings.OnlineService

/**
 * Choix du média d'un service en ligne, tel que le transport partagé le propose : il synchronise
 * les données de l'app telles quelles, sans choix de média, donc rien à montrer. Une app qui
 * choisit ses médias surcharge [SyncHost.MediaChoice].
 */
@Composable
fun DefaultMediaChoice(service: OnlineService, onChange: (OnlineService) -> Unit) {
}
