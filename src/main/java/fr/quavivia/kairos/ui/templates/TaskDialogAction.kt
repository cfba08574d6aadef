/*
 * Callback that opens the task dialog for an existing task: the same TemplateDialog.Task state as
 * NewTaskDialogAction, but it carries the task rather than null.
 */
package fr.quavivia.kairos.ui.templates

import androidx.compose.runtime.MutableState
import fr.quavivia.kairos.data.db.TemplateMilestoneEntity
import fr.quavivia.kairos.data.db.TemplateTaskEntity

internal class TaskDialogAction(
    private val milestone: TemplateMilestoneEntity,
    private val task: TemplateTaskEntity,
    private val dialogState: MutableState<TemplateDialog?>,
) : () -> Unit {
    override fun invoke() {
        dialogState.value = TemplateDialog.Task(milestone.id, task)
    }
}
