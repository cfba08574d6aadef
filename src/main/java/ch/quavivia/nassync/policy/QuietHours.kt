package ch.quavivia.nassync.policy

/** Heures calmes, en minutes depuis minuit ; la plage peut passer minuit (22:00 → 07:00). */
object QuietHours {
    /** [nowMin] est-il dans [from, to) ? from == to : aucune heure calme. */
    fun inside(from: Int, to: Int, nowMin: Int): Boolean = when {
        from == to -> false
        from < to -> nowMin in from until to
        else -> nowMin >= from || nowMin < to
    }
}
