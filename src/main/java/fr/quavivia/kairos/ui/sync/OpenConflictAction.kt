/*
 * Returns a callback that puts the given conflict into the openConflict state when run, so any
 * composable reading that state sees the new value.
 */
package fr.quavivia.kairos.ui.sync

import androidx.compose.runtime.MutableState
import fr.quavivia.kairos.data.db.ConflictEntity

internal fun OpenConflictAction(
    conflict: ConflictEntity,
    openConflict: MutableState<ConflictEntity?>,
): () -> Unit =
    { openConflict.value = conflict }
