package fr.quavivia.kairos.data.weather

/** The simplified weather conditions a forecast's weather code maps to. */
enum class WeatherKind { CLEAR, PARTLY_CLOUDY, CLOUDY, FOG, DRIZZLE, RAIN, SNOW, SHOWERS, STORM }
