/*
 * Shows an event's weather forecast in a dialog and draws the matching weather icon on a Canvas.
 * WeatherDialog picks its body from the WeatherResult: a spinner while it is null, forecast
 * details for Ok, and a fixed message for each of the other cases. ForecastDetails turns the
 * forecast's code into a WeatherKind, which selects both the icon and its label, then shows only
 * the rows whose values are present. WeatherIcon draws in a 100-unit design square scaled by s and
 * builds each kind from the private sun, cloud, drop, flake and bolt helpers. Each shaded helper
 * paints a darker copy slightly lower before the lit shape, so the order of the draw calls
 * matters.
 */
package fr.quavivia.kairos.ui.event

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import fr.quavivia.kairos.R
import fr.quavivia.kairos.data.weather.Forecast
import fr.quavivia.kairos.data.weather.WeatherCodes
import fr.quavivia.kairos.data.weather.WeatherKind
import fr.quavivia.kairos.data.weather.WeatherResult
import fr.quavivia.kairos.ui.util.Formats
import kotlin.math.cos
import kotlin.math.roundToInt
import kotlin.math.sin

// Colours for the draw-code icons
private val SUN = Color(0xFFFFC800)
/**
 * Shadow tone for both the sun's core and the lightning bolt, each painted a little below its lit
 * copy.
 */
private val SUN_DARK = Color(0xFFE0A800)
private val CLOUD = Color(0xFFF2F6FA)
// A cloud is a light shape over a dark one stacked 3 units lower; a darker
// tone for the heavier cloud (grey / rain / storm sky) is passed in per icon.
private val CLOUD_DARK = Color(0xFFB9C7D4)
/**
 * Colour of the horizontal strokes drawn under the cloud for FOG.
 */
private val FOG = Color(0xFF9AA8B5)
private val DROP = Color(0xFF3FA9F5)
/**
 * Shadow under each droplet, drawn 1.5 units lower than the DROP fill.
 */
private val DROP_DARK = Color(0xFF1E7FC8)
private val FLAKE = Color(0xFF7CC4F0)

/** Weather forecast for an event. A spinner shows while the result is still null. */
@Composable
fun WeatherDialog(
    result: WeatherResult?,
    dateTime: Long,
    onRetry: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Formats.date needs a Context to format the event's dateTime.
    val ctx = LocalContext.current
    AlertDialog(
        onDismissRequest = onDismiss,
        title = {
            Column(horizontalAlignment = Alignment.Start) {
                Text(stringResource(R.string.weather_title))
                Text(
                    Formats.date(ctx, dateTime),
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        },
        text = {
            Column(
                Modifier.fillMaxWidth().verticalScroll(rememberScrollState()),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // A null result means the forecast is still loading, so it shows the spinner; each
                // non-null case replaces it.
                when (result) {
                    null -> CircularProgressIndicator(Modifier.padding(24.dp))
                    is WeatherResult.Ok -> ForecastDetails(result.forecast)
                    WeatherResult.TooFar ->
                        Text(stringResource(R.string.weather_too_far))
                    WeatherResult.PlaceNotFound ->
                        Text(stringResource(R.string.weather_place_not_found))
                    WeatherResult.Unavailable ->
                        Text(stringResource(R.string.weather_unavailable))
                }
            }
        },
        confirmButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.action_ok)) } },
        dismissButton = if (result == WeatherResult.Unavailable) {
            {
                // Only the Unavailable case gets a retry button; TooFar and PlaceNotFound offer
                // just OK. The dialog then shows whatever result it is passed next.
                TextButton(onClick = onRetry) { Text(stringResource(R.string.weather_retry)) }
            }
        } else null,
    )
}

/**
 * Emits the icon and label straight into the caller's centred column, while the detail rows sit in
 * their own start-aligned column.
 */
@Composable
private fun ForecastDetails(f: Forecast) {
    val ctx = LocalContext.current
    // One kind drives both the icon and its label, so the two always agree.
    val kind = WeatherCodes.kind(f.weatherCode)
    WeatherIcon(kind, Modifier.size(112.dp))
    Text(stringResource(weatherLabel(kind)), style = MaterialTheme.typography.titleLarge,
        fontWeight = FontWeight.Bold)
    Column(
        Modifier.fillMaxWidth().padding(top = 12.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        HorizontalDivider()
        val tMin = f.minTemp
        val tMax = f.maxTemp
        // The row needs both bounds; if either is null it is left out. roundToInt turns 12.6 into
        // 13.
        if (tMin != null && tMax != null) {
            WeatherRow(R.string.weather_row_temperature,
                stringResource(R.string.weather_temperatures, tMin.roundToInt(), tMax.roundToInt()))
        }
        // The probability is passed to the format string as it is, with no rounding here.
        f.rainProbability?.let {
            WeatherRow(R.string.weather_row_rain, stringResource(R.string.weather_percent, it))
        }
        f.precipitationMm?.let {
            // Decimal separator follows the app's locale
            val loc = Formats.locale(ctx)
            // One decimal place in the app's locale: 3.14 becomes "3.1", or "3,1" where the locale
            // uses a comma.
            WeatherRow(R.string.weather_row_amount,
                stringResource(R.string.weather_millimeters, String.format(loc, "%.1f", it)))
        }
        // Wind speed is rounded to a whole number before formatting.
        f.windKmh?.let {
            WeatherRow(R.string.weather_row_wind,
                stringResource(R.string.weather_wind, it.roundToInt()))
        }
        val rise = f.sunriseMinutes
        val set = f.sunsetMinutes
        // Both times are required. Each is converted with toInt before Formats.timeOfDay formats
        // it.
        if (rise != null && set != null) {
            WeatherRow(R.string.weather_row_sun, stringResource(
                R.string.weather_sun,
                Formats.timeOfDay(ctx, rise.toInt()),
                Formats.timeOfDay(ctx, set.toInt()),
            ))
        }
        HorizontalDivider()
        // Names the forecast's place under the final divider.
        Text(
            stringResource(R.string.weather_source, f.place),
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

/**
 * Muted label on the left and bold value on the right; SpaceBetween pushes them to the edges. Top
 * alignment keeps the first lines level if the value wraps.
 */
@Composable
private fun WeatherRow(label: Int, value: String) {
    Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top,
    ) {
        Text(
            stringResource(label), style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Text(value, style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.SemiBold)
    }
}

/**
 * Used as an expression, this when must cover every WeatherKind, so a new kind needs a branch here
 * as well as in WeatherIcon.
 */
private fun weatherLabel(kind: WeatherKind): Int = when (kind) {
    WeatherKind.CLEAR -> R.string.weather_clear
    WeatherKind.PARTLY_CLOUDY -> R.string.weather_partly_cloudy
    WeatherKind.CLOUDY -> R.string.weather_cloudy
    WeatherKind.FOG -> R.string.weather_fog
    WeatherKind.DRIZZLE -> R.string.weather_drizzle
    WeatherKind.RAIN -> R.string.weather_rain_label
    WeatherKind.SNOW -> R.string.weather_snow
    WeatherKind.SHOWERS -> R.string.weather_showers
    WeatherKind.STORM -> R.string.weather_storm
}

/**
 * Draw-coded weather glyph (100x100 design space scaled to the given size): sun rays
 * with a shadowed core, a cloud (darker shape under a lighter one), drifting strokes,
 * droplets, snowflakes, a lightning bolt. Heavier-weather kinds pass a stormier cloud
 * tone.
 */
@Composable
fun WeatherIcon(kind: WeatherKind, modifier: Modifier = Modifier) {
    Canvas(modifier) {
        // Maps the 100-unit design square onto the canvas's shorter side. At 336 px, s is 3.36 and
        // design point 50 lands at 168 px. On a non-square canvas the drawing stays anchored at
        // the top-left.
        val s = size.minDimension / 100f
        when (kind) {
            WeatherKind.CLEAR -> sun(50f, 50f, 24f, s)
            WeatherKind.PARTLY_CLOUDY -> {
                sun(36f, 36f, 18f, s)
                // A smaller sun sits up and to the left, and the cloud, lowered by 16, covers its
                // lower part.
                cloud(s, CLOUD, CLOUD_DARK, dy = 16f)
            }
            WeatherKind.CLOUDY -> {
                // A smaller, darker back cloud is raised by 8; the full-size front cloud, drawn
                // after it, overlaps it.
                cloud(s, CLOUD_DARK, Color(0xFF8FA3B5), dy = -8f, scale = 0.8f)
                cloud(s, CLOUD, CLOUD_DARK, dy = 8f)
            }
            WeatherKind.FOG -> {
                cloud(s, CLOUD, CLOUD_DARK, dy = -10f)
                // Each pair is (y, x0), and the stroke runs from x0 to 100 - x0. So 18 spans 18 to
                // 82, and the middle line at 28 is shorter.
                for ((y, x0) in listOf(68f to 18f, 79f to 28f, 90f to 18f)) {
                    drawLine(FOG, Offset(x0 * s, y * s), Offset((100f - x0) * s, y * s), 6f * s,
                        cap = StrokeCap.Round)
                }
            }
            WeatherKind.DRIZZLE -> {
                cloud(s, CLOUD, CLOUD_DARK, dy = -10f)
                // Drizzle uses two drops at 0.7 size, where rain uses three full-size ones.
                for (x in listOf(36f, 64f)) drop(x, 76f, 0.7f, s)
            }
            WeatherKind.RAIN -> {
                // Rain passes the darker cloud tones for a heavier sky.
                cloud(s, CLOUD_DARK, Color(0xFF8FA3B5), dy = -10f)
                for ((x, y) in listOf(28f to 74f, 50f to 82f, 72f to 74f)) drop(x, y, 1f, s)
            }
            WeatherKind.SNOW -> {
                cloud(s, CLOUD, CLOUD_DARK, dy = -10f)
                for ((x, y) in listOf(30f to 76f, 50f to 86f, 70f to 76f)) flake(x, y, s)
            }
            WeatherKind.SHOWERS -> {
                sun(34f, 28f, 15f, s)
                cloud(s, CLOUD, CLOUD_DARK, dy = -2f)
                for (x in listOf(36f, 64f)) drop(x, 82f, 0.9f, s)
            }
            WeatherKind.STORM -> {
                // Storm uses the darkest cloud pair. The bolt is drawn afterwards so it lies over
                // the cloud's lower edge.
                cloud(s, Color(0xFF6E7F91), Color(0xFF4F5E6E), dy = -10f)
                bolt(s)
            }
        }
    }
}

private fun DrawScope.sun(cx: Float, cy: Float, r: Float, s: Float) {
    // Eight rays at 45° steps, each running from r+6 to r+15 from the centre. For the CLEAR sun (r
    // = 24, centre 50) they reach from 80 to 89 on the right, inside the square.
    for (i in 0 until 8) {
        val a = Math.toRadians(i * 45.0)
        drawLine(
            SUN,
            Offset((cx + (r + 6f) * cos(a).toFloat()) * s, (cy + (r + 6f) * sin(a).toFloat()) * s),
            Offset((cx + (r + 15f) * cos(a).toFloat()) * s, (cy + (r + 15f) * sin(a).toFloat()) * s),
            strokeWidth = 5f * s, cap = StrokeCap.Round,
        )
    }
    // The shadow circle is 2 units lower and drawn first, so only a thin rim shows below the lit
    // disc.
    drawCircle(SUN_DARK, r * s, Offset(cx * s, (cy + 2f) * s))
    drawCircle(SUN, r * s, Offset(cx * s, cy * s))
}

private fun DrawScope.cloud(
    s: Float,
    light: Color,
    shade: Color,
    dy: Float,
    scale: Float = 1f,
) {
    // Shaded shape 3 units lower, then the light shape on top
    fun X(v: Float) = (50f + (v - 50f) * scale) * s
    // X scales horizontal positions around 50, so at scale 0.8 x=30 maps to 34. Vertical offsets
    // from baseY are not scaled.
    val baseY = 50f + dy
    fun shape(yOffset: Float, paint: Color) {
        val y = baseY + yOffset
        // Three overlapping circles make the cloud's top outline: small on the left, large in the
        // middle, small on the right.
        drawCircle(paint, 14f * scale * s, Offset(X(30f), (y + 8f) * s))
        drawCircle(paint, 20f * scale * s, Offset(X(48f), y * s))
        drawCircle(paint, 14f * scale * s, Offset(X(69f), (y + 7f) * s))
        // The rect fills the flat bottom between the circles. At scale 1 it spans y+6 to y+22,
        // which matches the bottom of the left circle (y+8+14).
        drawRect(paint, Offset(X(30f), (y + 6f) * s),
            Size((X(69f) - X(30f)), (14f * scale + 8f - 6f) * s))
    }
    // Shade first, 3 units lower, so the light shape covers it except for a lower rim.
    shape(3f, shade)
    shape(0f, light)
}

/** A teardrop: rounded bottom and a pointed top. */
private fun DrawScope.drop(cx: Float, cy: Float, scale: Float, s: Float) {
    // The tip sits 9*scale above cy and the base 8*scale below, with one cubic curve per side. At
    // scale 1 and cy 76, it runs from 67 to 84.
    fun teardrop(yOff: Float): Path {
        val path = Path()
        val r = 7f * scale
        path.moveTo(cx * s, (cy - 9f * scale + yOff) * s)
        path.cubicTo((cx + 7f * scale) * s, (cy + yOff) * s,
            (cx + 6f * scale) * s, (cy + 8f * scale + yOff) * s,
            cx * s, (cy + 8f * scale + yOff) * s)
        path.cubicTo((cx - 6f * scale) * s, (cy + 8f * scale + yOff) * s,
            (cx - r) * s, (cy + yOff) * s,
            cx * s, (cy - 9f * scale + yOff) * s)
        path.close()
        return path
    }
    // The darker copy is 1.5 units lower and drawn first, leaving a shadow edge under the lit
    // drop.
    drawPath(teardrop(1.5f), DROP_DARK)
    drawPath(teardrop(0f), DROP)
}

private fun DrawScope.flake(cx: Float, cy: Float, s: Float) {
    // Three strokes through the centre at 0°, 60° and 120° give six arms, each 7 units long.
    for (i in 0 until 3) {
        val a = Math.toRadians(i * 60.0)
        val dx = 7f * cos(a).toFloat()
        val dy = 7f * sin(a).toFloat()
        drawLine(FLAKE, Offset((cx - dx) * s, (cy - dy) * s), Offset((cx + dx) * s, (cy + dy) * s),
            3f * s, cap = StrokeCap.Round)
    }
}

private fun DrawScope.bolt(s: Float) {
    // A closed zigzag spanning y 60 to 97, starting just below the cloud.
    fun path(yOff: Float): Path {
        val p = Path()
        p.moveTo(54f * s, (60f + yOff) * s)
        p.lineTo(38f * s, (80f + yOff) * s)
        p.lineTo(49f * s, (80f + yOff) * s)
        p.lineTo(43f * s, (97f + yOff) * s)
        p.lineTo(64f * s, (73f + yOff) * s)
        p.lineTo(52f * s, (73f + yOff) * s)
        p.close()
        return p
    }
    // Shadow copy 1.5 units lower first, then the lit bolt on top.
    drawPath(path(1.5f), SUN_DARK)
    drawPath(path(0f), SUN)
}
