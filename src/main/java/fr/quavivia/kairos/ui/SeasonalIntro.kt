/*
 * Shows a full-screen splash with the mascot, the app name and, outside the base season, the
 * season name, then fades it out and reports completion. A single LaunchedEffect drives the
 * sequence: it waits, sets the visible state to false to start the exit fade, waits again, and
 * then calls onFinished. The animation setting only changes how long the tweens last, not the
 * timing of that sequence.
 */
package fr.quavivia.kairos.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import fr.quavivia.kairos.R
import fr.quavivia.kairos.domain.Mood
import fr.quavivia.kairos.domain.Season
import fr.quavivia.kairos.ui.mascot.Mascot
import fr.quavivia.kairos.ui.mascot.rememberAnimationsEnabled
import fr.quavivia.kairos.ui.mascot.seasonNameRes
import fr.quavivia.kairos.ui.theme.LocalSeason
import kotlinx.coroutines.delay

/**
 * Intro plein écran : logo, nom de l'application et, hors saison de base, le nom de la saison.
 * Disparaît en fondu après un délai puis appelle [onFinished].
 */
@Composable
fun SeasonalIntro(onFinished: () -> Unit) {
    val season = LocalSeason.current
    val animate = rememberAnimationsEnabled()
    // Kept across recompositions; setting it to false is what starts the outer exit animation.
    var visible by remember { mutableStateOf(true) }

    // Durée d'affichage selon la saison, puis fondu de sortie.
    LaunchedEffect(Unit) {
        // Keyed on Unit, so the timer runs once each time the intro enters composition. The base
        // season stays on screen for 700 ms and other seasons for 1300 ms, so with the 400 ms wait
        // below, onFinished fires after 1100 ms or 1700 ms.
        delay(if (season == Season.BASE) 700 else 1300)
        visible = false
        delay(400) // fin du fondu
        onFinished()
    }

    // With animations disabled the fade lasts 0 ms, but the fixed 400 ms wait above still delays
    // onFinished.
    AnimatedVisibility(visible = visible, exit = fadeOut(animationSpec = tween(if (animate) 350 else 0))) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.background)
                // Consomme les touches pendant l'intro, sans effet visuel.
                .clickable(interactionSource = null, indication = null) {},
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Entrée du logo par échelle.
            AnimatedVisibility(
                visible = true,
                enter = scaleIn(animationSpec = tween(if (animate) 400 else 0)),
            ) {
                Mascot(Mood.SERENE, size = 96.dp)
            }
            Text(
                text = stringResource(R.string.app_name),
                style = MaterialTheme.typography.displaySmall,
                fontWeight = FontWeight.Bold,
                color = MaterialTheme.colorScheme.primary,
            )
            // In the base season no subtitle is drawn, so only the mascot and the app name are
            // centred on screen.
            if (season != Season.BASE) {
                Text(
                    text = stringResource(seasonNameRes(season)),
                    style = MaterialTheme.typography.titleMedium,
                )
            }
        }
    }
}
