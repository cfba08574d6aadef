package ch.quavivia.nassync.net

/** Un échec d'accès, avec son [NasResult]. */
class NasException(val result: NasResult) : Exception(result.key)
