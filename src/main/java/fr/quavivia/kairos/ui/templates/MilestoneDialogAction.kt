/*
 * Callback that, when invoked, opens the milestone dialog by writing TemplateDialog.Milestone for
 * the held milestone into the shared dialog state.
 */
package fr.quavivia.kairos.ui.templates

import androidx.compose.runtime.MutableState
import fr.quavivia.kairos.data.db.TemplateMilestoneEntity

internal class MilestoneDialogAction(
    private val milestone: TemplateMilestoneEntity,
    private val dialogState: MutableState<TemplateDialog?>,
) : () -> Unit {
    override fun invoke() {
        dialogState.value = TemplateDialog.Milestone(milestone)
    }
}
