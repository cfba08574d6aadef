/*
 * Callback that opens the task dialog under the held milestone, putting only the milestone's id
 * and a null task into the shared dialog state.
 */
package fr.quavivia.kairos.ui.templates

import androidx.compose.runtime.MutableState
import fr.quavivia.kairos.data.db.TemplateMilestoneEntity

internal class NewTaskDialogAction(
    private val milestone: TemplateMilestoneEntity,
    private val dialogState: MutableState<TemplateDialog?>,
) : () -> Unit {
    override fun invoke() {
        dialogState.value = TemplateDialog.Task(milestone.id, null)
    }
}
