/*
 * Holds priority levels as plain Int constants, ordered from LOW 0 to HIGH 2.
 */
package fr.quavivia.kairos.data.db

/** Priority levels. */
object Priority {
    const val LOW = 0
    const val NORMAL = 1
    const val HIGH = 2
}
