package ch.quavivia.nassync.merge

/**
 * Un élément modifié des deux côtés : [mine] et [theirs] (auteur, date, champs lisibles), les
 * champs qui diffèrent, leur valeur d'avant ([before]) et si « garder les deux » est possible.
 */
class Conflict(
    val title: String,
    val mine: Side,
    val theirs: Side,
    val differing: Collection<String>,
    val before: Map<String, String?> = emptyMap(),
    val canKeepBoth: Boolean = false,
) {
    /** Une version : qui l'a écrite, quand (ms), et ses champs (libellé → valeur). */
    class Side(val by: String, val at: Long, val fields: Map<String, String>)
}
