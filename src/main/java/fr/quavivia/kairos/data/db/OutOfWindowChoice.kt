/*
 * Lists the four out-of-window choices; of returns the constant whose name matches exactly, or
 * null.
 */
package fr.quavivia.kairos.data.db

/** Out-of-window choice. */
enum class OutOfWindowChoice {
    AUTO, KEEP, ADVANCE, BOTH;

    companion object {
        fun of(name: String): OutOfWindowChoice? = entries.find { it.name == name }
    }
}
