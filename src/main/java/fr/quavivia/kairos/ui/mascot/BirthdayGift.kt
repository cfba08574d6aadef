/*
 * Shows a full-screen birthday dialog that starts on a gently swaying gift drawn on a canvas, with
 * a title that includes the name when one is given. Tapping the gift or the open button sets the
 * single `opened` flag. That one recomposition swaps in the party mascot, a message chosen by year
 * and a close button, and stacks confetti on top. The confetti count rises over time through a
 * coroutine. Closing, whether by button or by dismissal, only calls `onClose`; the caller decides
 * whether the dialog leaves composition.
 */
package fr.quavivia.kairos.ui.mascot

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import fr.quavivia.kairos.R
import fr.quavivia.kairos.domain.Mood
import fr.quavivia.kairos.domain.Season
import java.time.LocalDate
import kotlin.math.PI
import kotlin.math.sin
import kotlinx.coroutines.delay

/** Nombre de « vagues » de confettis, et leur intervalle (ms). */
private const val CONFETTI_WAVES = 3
/**
 * With 3 waves, wave 2 arrives at 3000 ms and wave 3 at 6000 ms after opening.
 */
private const val CONFETTI_WAVE_MS = 3000L

/**
 * Plein écran d'anniversaire : un cadeau que l'on ouvre au tap, qui lâche une déflagration de
 * confettis + la mascotte en fête et un message chaleureux.
 */
@Composable
fun BirthdayGift(name: String, onClose: () -> Unit) {
    // Held with `remember`, so the gift is closed again whenever this composable re-enters
    // composition.
    var opened by remember { mutableStateOf(false) }
    // Turning off the platform default width lets `fillMaxSize` cover the whole screen; back press
    // or outside taps go to `onClose`.
    Dialog(onDismissRequest = onClose, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Surface(Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
            // The Box stacks its children, so the confetti composed after the Column draws over
            // the text and mascot.
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
                // `spacedBy` with `CenterVertically` centres short content, while `verticalScroll`
                // keeps tall content reachable on small screens.
                Column(
                    Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp),
                    verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // A name that is empty or only whitespace falls back to the generic title
                    // rather than formatting a blank into it.
                    val title = if (name.isBlank()) stringResource(R.string.birthday_title)
                    else stringResource(R.string.birthday_title_named, name)
                    Text(
                        title,
                        style = MaterialTheme.typography.headlineMedium,
                        color = MaterialTheme.colorScheme.primary,
                        textAlign = TextAlign.Center,
                        fontWeight = FontWeight.Bold,
                    )
                    if (opened) {
                        Mascot(Mood.PARTY, size = 180.dp)
                        Text(birthdayMessage(), style = MaterialTheme.typography.titleMedium, textAlign = TextAlign.Center)
                        // Same effect as dismissing the dialog: control goes back to the caller
                        // through `onClose`.
                        Button(onClick = onClose) {Text("Ferme")}
                    } else {
                        Text(
                            stringResource(R.string.birthday_gift_intro),
                            style = MaterialTheme.typography.titleMedium,
                            textAlign = TextAlign.Center,
                        )
                        // Both tap targets only set the flag to true, so repeated taps change
                        // nothing.
                        GiftBox(Modifier.size(180.dp).clickable { opened = true })
                        Button(onClick = { opened = true }) {Text("Ouvrir ;)")}
                    }
                }
                // Confetti is composed only once opened, so its coroutine, and the wave timing,
                // start at the tap.
                if (opened) Confetti()
            }
        }
    }
}

/**
 * Un message différent selon l'année, choisi de façon déterministe dans `R.array.birthday_messages`.
 */
@Composable
private fun birthdayMessage(): String {
    // Read at each recomposition; the array must be non-empty, since `floorMod` with a size of 0
    // throws ArithmeticException.
    val messages = LocalContext.current.resources.getStringArray(R.array.birthday_messages)
    // L'année sert d'index : la même phrase revient à chaque ouverture pendant toute l'année.
    val index = Math.floorMod(LocalDate.now().year, messages.size)
    return messages[index]
}

/** [CONFETTI_WAVES] « vagues » de pluie de confettis espacées de [CONFETTI_WAVE_MS] ms. */
@Composable
private fun Confetti() {
    // Starts at 1 so the first wave is visible immediately, not after a delay.
    var wave by remember { mutableIntStateOf(1) }
    // Keyed on Unit, so it runs once per entry into composition and is cancelled if the overlay
    // leaves.
    LaunchedEffect(Unit) {
        // Runs `CONFETTI_WAVES - 1` = 2 times: wave goes 1 → 2 → 3, then the coroutine ends.
        repeat(CONFETTI_WAVES - 1) {
            delay(CONFETTI_WAVE_MS)
            wave += 1
        }
    }
    // Each increment of `wave` recomposes this call with the new count.
    CelebrationOverlay(wave, season = Season.BASE)
}

/** Le paquet cadeau — simple boîte + ruban, doux balancement tant qu'il est fermé. Le balancement
 * s'aligne sur le réglage d'animations de l'appareil via [rememberAnimationsEnabled]. */
@Composable
private fun GiftBox(modifier: Modifier) {
    // When animations are off, draws the gift upright (angle 0) and returns before any transition
    // is created.
    if (!rememberAnimationsEnabled()) {
        Canvas(modifier) { drawGift(0f) }
        return
    }
    val transition = rememberInfiniteTransition(label = "gift")
    // Phase goes linearly from 0 to 2π every 1400 ms and restarts, so the sine below gives a
    // smooth periodic swing.
    val phase = transition.animateFloat(
        0f,
        (2 * PI).toFloat(),
        animationSpec = infiniteRepeatable(tween(1400, easing = LinearEasing)),
        label = "sway",
    )
    // Angle stays within ±5°; for example, at 350 ms the phase is π/2 and the angle is 5°. Reading
    // `phase.value` inside the draw lambda re-runs only the drawing each frame.
    Canvas(modifier) { drawGift(sin(phase.value) * 5f) }
}

private fun DrawScope.drawGift(angle: Float) {
    // Shapes use a 100×100 grid scaled to the smaller side; a 360 px canvas gives s = 3.6.
    val s = size.minDimension / 100f
    val body = Color(0xFFE0245E)
    val bodyDark = Color(0xFFB01446)
    val ribbon = Color(0xFFFFC800)
    val ribbonDark = Color(0xFFE0A800)
    // The pivot sits near the box base (the box spans y 42–92), so the gift rocks on its bottom.
    rotate(angle, pivot = Offset(50f * s, 90f * s)) {
        // boîte
        drawRoundRect(bodyDark, Offset(18f * s, 42f * s), Size(64f * s, 50f * s), CornerRadius(6f * s))
        drawRoundRect(body, Offset(18f * s, 42f * s), Size(64f * s, 46f * s), CornerRadius(6f * s))
        // The ribbon spans x 43–57, centred on 50 like the box (18–82).
        drawRect(ribbonDark, topLeft = Offset(43f * s, 42f * s), size = Size(14f * s, 50f * s))
        drawRect(ribbon, topLeft = Offset(43f * s, 42f * s), size = Size(14f * s, 46f * s))
        // couvercle
        drawRoundRect(bodyDark, Offset(12f * s, 30f * s), Size(76f * s, 18f * s), CornerRadius(5f * s))
        drawRoundRect(body, Offset(12f * s, 28f * s), Size(76f * s, 17f * s), CornerRadius(5f * s))
        drawRect(ribbon, topLeft = Offset(43f * s, 28f * s), size = Size(14f * s, 17f * s))
        // nœud
        drawOval(ribbonDark, Offset(25f * s, 12f * s), Size(25f * s, 17f * s))
        drawOval(ribbonDark, Offset(50f * s, 12f * s), Size(25f * s, 17f * s))
        drawOval(ribbon, Offset(25f * s, 10f * s), Size(25f * s, 17f * s))
        drawOval(ribbon, Offset(50f * s, 10f * s), Size(25f * s, 17f * s))
        // The knot circle is drawn last to cover where the two loops meet.
        drawCircle(ribbonDark, 7f * s, Offset(50f * s, 24f * s))
    }
}
