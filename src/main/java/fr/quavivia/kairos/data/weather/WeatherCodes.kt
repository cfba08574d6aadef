package fr.quavivia.kairos.data.weather

/**
 * Maps WMO weather codes onto the small set of conditions in [WeatherKind]; unknown codes count as cloudy.
 */
object WeatherCodes {

    fun kind(code: Int): WeatherKind = when (code) {
        0 -> WeatherKind.CLEAR
        1, 2 -> WeatherKind.PARTLY_CLOUDY
        3 -> WeatherKind.CLOUDY
        // Only 45 and 48 give FOG; codes 46 and 47 fall through to CLOUDY.
        45, 48 -> WeatherKind.FOG
        in 51..57 -> WeatherKind.DRIZZLE
        in 61..67 -> WeatherKind.RAIN
        in 71..77, 85, 86 -> WeatherKind.SNOW
        in 80..82 -> WeatherKind.SHOWERS
        in 95..99 -> WeatherKind.STORM
        else -> WeatherKind.CLOUDY
    }
}
