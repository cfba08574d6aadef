/*
 * Lists the outcomes of IconSwitcher.apply; only Failed (a reason) and Changed (from and to) carry
 * data.
 */
package ch.jalvodex.iconapp

/** Résultat de `IconSwitcher.apply`. */
sealed interface SwitchResult {
    data object NotNow : SwitchResult
    data object Nothing : SwitchResult
    data object Guarded : SwitchResult
    data class Failed(val reason: String) : SwitchResult
    data class Changed(val from: String, val to: String) : SwitchResult
}
