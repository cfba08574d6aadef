/*
 * Draws the app's mascot as a Compose canvas for a given mood and season, and maps moods and
 * seasons to string and string-array resources. Mascot combines the caller's animate flag with the
 * system animator scale, and shows POUT while the touch state is pouting. It then hands a modifier
 * to MascotTouchArea, which adds rotation and a click handler only when a touch state exists.
 * MascotCanvas draws one frame through MascotDrawing, either a static frame or one driven by an
 * infinite transition. MascotBanner creates one touch state and shares it with the mascot, its
 * name badge and its message, so a tap can change all three.
 */
package fr.quavivia.kairos.ui.mascot

import android.content.Context
import android.provider.Settings
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.keyframes
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import fr.quavivia.kairos.R
import fr.quavivia.kairos.domain.Impatience
import fr.quavivia.kairos.domain.Mood
import fr.quavivia.kairos.domain.Season
import fr.quavivia.kairos.domain.SeasonCalendar
import fr.quavivia.kairos.ui.theme.LocalSeason
import java.time.LocalDate

/** Durée d'une boucle complète de l'horloge d'animation, en secondes. */
private const val LOOP_SECONDS = 40.8f

/** Respecte "Animations du système : désactivées" — le mascotte devient statique. */
fun animationsEnabled(context: Context): Boolean =
    Settings.Global.getFloat(
        context.contentResolver,
        Settings.Global.ANIMATOR_DURATION_SCALE,
        1f,
    ) > 0f

/**
 * The setting is read once, when this call enters the composition, because remember has no keys;
 * changing the system setting while the mascot is on screen has no effect until it leaves and
 * re-enters.
 */
@Composable
fun rememberAnimationsEnabled(): Boolean {
    val context = LocalContext.current
    return remember { animationsEnabled(context) }
}

/** État tactile du mascotte, lié à une portée de coroutines de la composition. */
@Composable
fun rememberMascotTouchState(): MascotTouchState {
    // Coroutines launched by the touch state run in this scope, which Compose cancels when the
    // caller leaves the composition.
    val scope = rememberCoroutineScope()
    return remember { MascotTouchState(scope) }
}

/**
 * Mascotte Kairos : une humeur, une saison, dessinées au stylo.
 * L'animation respecte le réglage « animations système ».
 *
 * [touch] rend le mascotte interactif : l'état pouter le fait bouder (POUT) et le tap
 * est transmis à l'état. Sans état tactile, le mascotte reste un Canvas pur.
 */
@Composable
fun Mascot(
    mood: Mood,
    modifier: Modifier = Modifier,
    size: Dp = 96.dp,
    season: Season = LocalSeason.current,
    withTile: Boolean = true,
    animate: Boolean = true,
    impatience: Int = Impatience.levelNow(),
    touch: MascotTouchState? = null,
) {
    // Animation needs both conditions: animate = true with an animator scale of 0 still gives a
    // static mascot.
    val enabled = animate && rememberAnimationsEnabled()
    // With no touch state the comparison is null == true, which is false, so the caller's mood is
    // shown.
    val shownMood = if (touch?.pouting == true) Mood.POUT else mood

    // The tap handler receives the caller's mood, not shownMood, so a tap during a pout still
    // reports the underlying mood.
    MascotTouchArea(mood, touch, enabled, modifier) { area ->
        MascotCanvas(shownMood, area, size, season, withTile, enabled, impatience)
    }
}

/**
 * Zone tactile (rotation + tap) : ne s'installe que si l'écran
 * porte un [MascotTouchState] — sans lui, le mascotte reste un simple Canvas.
 */
@Composable
private fun MascotTouchArea(
    mood: Mood,
    touch: MascotTouchState?,
    enabled: Boolean,
    modifier: Modifier,
    content: @Composable (Modifier) -> Unit,
) {
    // Without a touch state the caller's modifier passes through unchanged, with no click
    // semantics and no rotation layer.
    if (touch == null) { content(modifier); return }
    val context = LocalContext.current
    val touchLabel = stringResource(R.string.mascot_touch_label)
    // Remembered so the same source survives recomposition; with indication = null a tap shows no
    // ripple.
    val interaction = remember { MutableInteractionSource() }
    // touch.turn is read inside the graphicsLayer block, so a rotation change only updates the
    // layer and does not recompose this function.
    content(
        modifier
            .graphicsLayer { rotationZ = touch.turn.value }
            .clickable(
                interactionSource = interaction,
                indication = null,
                onClickLabel = touchLabel,
            ) { touch.onTap(context, mood, enabled) },
    )
}

/**
 * Canvas du mascotte : fixe si les animations sont coupées, sinon piloté par une
 * transition infinie (horloge en boucle + clignement).
 */
@Composable
private fun MascotCanvas(
    mood: Mood,
    modifier: Modifier,
    size: Dp,
    season: Season,
    withTile: Boolean,
    enabled: Boolean,
    impatience: Int,
) {
    // Static path: no transition is created, and the frame carries only the impatience level.
    if (!enabled) {
        Canvas(modifier.size(size)) {
            with(MascotDrawing) { drawMascot(mood, season, withTile, MascotAnim(level = impatience)) }
        }
        return
    }
    val transition = rememberInfiniteTransition(label = "mascot")
    // Blink timeline per 4400 ms cycle: 0 until 4090 ms, 1 at 4200 ms, back to 0 at 4330 ms, then
    // 0 to the end. The eyes are affected for about 240 ms of each cycle.
    val blink = transition.animateFloat(
        0f, 0f,
        infiniteRepeatable(keyframes {
            durationMillis = 4400
            0f at 4090; 1f at 4200; 0f at 4330   // clignement toutes les ~4.4s
        }),
        label = "blink",
    )
    // Horloge linéaire de 0 à LOOP_SECONDS, en boucle.
    val clock = transition.animateFloat(
        0f, LOOP_SECONDS,
        infiniteRepeatable(tween((LOOP_SECONDS * 1000).toInt(), easing = LinearEasing)),
        label = "clock",
    )
    // The clock rises linearly from 0 to 40.8 over 40,800 ms, then restarts at 0. Both values are
    // read inside the draw lambda, so each animation frame redraws the canvas.
    Canvas(modifier.size(size)) {
        with(MascotDrawing) { drawMascot(mood, season, withTile, MascotAnim(clock.value, blink.value, impatience, true)) }
    }
}

/** Tableau de répliques associé à une humeur. */
fun moodMessages(mood: Mood): Int = when (mood) {
    // This when has no else branch, so adding a Mood value breaks compilation until it gets an
    // array here.
    Mood.SERENE -> R.array.mood_serene
    Mood.IMPATIENT -> R.array.mood_impatient
    Mood.FURIOUS -> R.array.mood_furious
    Mood.SLEEPY -> R.array.mood_sleepy
    Mood.PANICKED -> R.array.mood_panicked
    Mood.PARTY -> R.array.mood_party
    Mood.WINK -> R.array.mood_wink
    Mood.DISAPPOINTED -> R.array.mood_disappointed
    Mood.WORK -> R.array.mood_work
    Mood.WORRY -> R.array.mood_worry
    Mood.NIGHT -> R.array.mood_night
    Mood.CALM -> R.array.mood_calm
    Mood.POUT -> R.array.mood_pout
    Mood.MELT -> R.array.mood_melt
}

/** Réplique d'humeur choisie par seed. */
fun moodMessage(context: Context, mood: Mood, seed: Int): String {
    // The array is loaded from resources on every call; nothing is cached.
    val messages = context.resources.getStringArray(moodMessages(mood))
    // floorMod keeps the index in range for negative seeds: seed -1 with 5 messages gives index 4.
    // An empty array makes the modulus zero and throws ArithmeticException.
    return messages[Math.floorMod(seed, messages.size)]
}

/** Bannière d'accueil : mascotte d'humeur + réplique (change au plus une fois par heure). */
@Composable
fun MascotBanner(mood: Mood, easterEggs: Boolean, modifier: Modifier = Modifier) {
    val context = LocalContext.current
    val season = LocalSeason.current
    // Seed horaire : la réplique reste stable dans l'heure, et se recalcule au changement d'humeur.
    val seed = remember(mood) { (System.currentTimeMillis() / 3_600_000L).toInt() }
    val touch = rememberMascotTouchState()
    val shownMood = if (touch.pouting) Mood.POUT else mood
    // A non-null touch.line takes precedence over the hourly message. The seed counts whole hours
    // since the epoch, so the message changes at most once per hour.
    val message = touch.line ?: moodMessage(context, mood, seed)
    Card(
        modifier = modifier.fillMaxWidth().padding(top = 4.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceContainerHigh),
    ) {
        Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            // The same touch state goes to the mascot, so the pout drives both the drawing and the
            // badge above.
            Mascot(mood, size = 88.dp, season = season, touch = touch)
            Spacer(Modifier.width(12.dp))
            // weight(1f) gives the text column whatever width is left after the 88 dp mascot and
            // the 12 dp spacer.
            Column(Modifier.weight(1f)) {
                // Nom de l'humeur affichée (POUT quand le mascotte boude).
                Text(
                    stringResource(moodNameRes(shownMood)),
                    style = MaterialTheme.typography.labelLarge,
                    color = MaterialTheme.colorScheme.primary,
                    fontWeight = FontWeight.Bold,
                )
                Text(message, style = MaterialTheme.typography.bodyMedium)
                // Each easter-egg line needs the easterEggs flag and its own date test. The date
                // is the device's local date at composition time.
                if (easterEggs && SeasonCalendar.isMayFourth(LocalDate.now())) {
                    Text(stringResource(R.string.easter_may_fourth),
                        style = MaterialTheme.typography.bodySmall, fontWeight = FontWeight.Bold)
                }
                if (easterEggs && SeasonCalendar.isSwissNationalDay(LocalDate.now())) {
                    Text(stringResource(R.string.easter_swiss_day),
                        style = MaterialTheme.typography.bodySmall, fontWeight = FontWeight.Bold)
                }
            }
        }
    }
}

/** Nom lisible d'une humeur (badge de la bannière mascotte). */
fun moodNameRes(mood: Mood): Int = when (mood) {
    // This when is exhaustive like moodMessages, so each new Mood needs a name resource here too.
    Mood.SERENE -> R.string.mood_name_serene
    Mood.IMPATIENT -> R.string.mood_name_impatient
    Mood.FURIOUS -> R.string.mood_name_furious
    Mood.SLEEPY -> R.string.mood_name_sleepy
    Mood.PANICKED -> R.string.mood_name_panicked
    Mood.PARTY -> R.string.mood_name_party
    Mood.WINK -> R.string.mood_name_wink
    Mood.DISAPPOINTED -> R.string.mood_name_disappointed
    Mood.WORK -> R.string.mood_name_work
    Mood.WORRY -> R.string.mood_name_worry
    Mood.NIGHT -> R.string.mood_name_night
    Mood.CALM -> R.string.mood_name_calm
    Mood.POUT -> R.string.mood_name_pout
    Mood.MELT -> R.string.mood_name_melt
}

/** Libellé lisible d'une saison. */
fun seasonNameRes(season: Season): Int = when (season) {
    // This when is exhaustive over Season, so each new Season needs a label here.
    Season.BASE -> R.string.season_base
    Season.JANUARY -> R.string.season_january
    Season.FEBRUARY -> R.string.season_february
    Season.MARCH -> R.string.season_march
    Season.APRIL -> R.string.season_april
    Season.MAY -> R.string.season_may
    Season.JUNE -> R.string.season_june
    Season.JULY -> R.string.season_july
    Season.AUGUST -> R.string.season_august
    Season.SEPTEMBER -> R.string.season_september
    Season.OCTOBER -> R.string.season_october
    Season.NOVEMBER -> R.string.season_november
    Season.DECEMBER -> R.string.season_december
    Season.SWISS -> R.string.season_swiss
}

/** Phrase d'état vide selon la saison courante (variante de base sans easter eggs). */
@Composable
fun seasonalEmptyMessage(easterEggs: Boolean): String {
    val season = LocalSeason.current
    // With easter eggs off, every season, including SWISS, gets the base message. With them on,
    // only BASE also falls back to empty_base.
    val id = when {
        !easterEggs -> R.string.empty_base
        else -> when (season) {
            Season.BASE -> R.string.empty_base
            Season.JANUARY -> R.string.empty_january
            Season.FEBRUARY -> R.string.empty_february
            Season.MARCH -> R.string.empty_march
            Season.APRIL -> R.string.empty_april
            Season.MAY -> R.string.empty_may
            Season.JUNE -> R.string.empty_june
            Season.JULY -> R.string.empty_july
            Season.AUGUST -> R.string.empty_august
            Season.SEPTEMBER -> R.string.empty_september
            Season.OCTOBER -> R.string.empty_october
            Season.NOVEMBER -> R.string.empty_november
            Season.DECEMBER -> R.string.empty_december
            Season.SWISS -> R.string.empty_swiss
        }
    }
    // The string is resolved during composition, so it follows the current locale configuration.
    return stringResource(id)
}
