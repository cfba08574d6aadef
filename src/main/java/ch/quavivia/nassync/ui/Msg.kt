package ch.quavivia.nassync.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

/** Un verdict à afficher : sa sorte, sa chaîne et les valeurs de ses champs (`%1$s`…). */
class Msg(val kind: Kind, val res: Int, val args: List<String> = emptyList()) {
    enum class Kind { OK, INFO, WARN, ERR }
}

/** Le texte d'un [Msg], dans la langue de l'écran. */
@Composable
fun msgText(m: Msg): String = stringResource(m.res, *m.args.toTypedArray())
