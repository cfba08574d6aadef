/*
 * Backs a screen that edits one template, named by the "templateId" saved-state argument. Four
 * repository flows (the template, its milestones, its tasks and its equipment) are merged into one
 * TemplateDetail state. Each edit method launches one repository call in viewModelScope and
 * returns its Job. The screen then sees the change through the observed flows, not through a
 * return value.
 */
package fr.quavivia.kairos.ui.templates

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import fr.quavivia.kairos.data.repo.TemplateRepository
import fr.quavivia.kairos.data.settings.MilestoneSpec
import fr.quavivia.kairos.domain.MilestoneCalculator
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@HiltViewModel
class TemplateEditViewModel @Inject constructor(
  private val templates: TemplateRepository,
  savedStateHandle: SavedStateHandle,
) : ViewModel() {

  /**
   * With no argument the id is the empty string, and every flow and write below uses it as is.
   */
  val templateId: String = savedStateHandle["templateId"] ?: ""

  /**
   * Emits only once all four flows have emitted; until then subscribers see the default
   * TemplateDetail, and upstream stays active for 5 seconds after the last subscriber leaves.
   */
  val detail: StateFlow<TemplateDetail> = combine(
    templates.observeTemplate(templateId),
    templates.observeMilestones(templateId),
    templates.observeTasks(templateId),
    templates.observeEquipment(templateId),
  ) { template, milestones, tasks, equipment ->
    TemplateDetail(
      template = template?.takeIf { it.deletedAt == null },
      milestones = milestones.sortedByDescending {
        // Milestones are ordered by their offset converted to approximate minutes, largest first,
        // so offsets in different units compare on one scale.
        MilestoneCalculator.approximateMinutes(it.offsetAmount, MilestoneCalculator.unitOf(it.offsetUnit))
      },
      tasks = tasks.groupBy { it.templateMilestoneId },
      equipment = equipment,
      loaded = true,
    )
  }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), TemplateDetail())

  fun rename(name: String, description: String): Job =
    viewModelScope.launch { templates.updateTemplate(templateId, name, description) }

  // --- Jalons ---
  fun saveMilestone(id: String?, spec: MilestoneSpec): Job =
    viewModelScope.launch { templates.saveMilestone(id, templateId, spec) }

  fun deleteMilestone(id: String): Job =
    viewModelScope.launch { templates.deleteMilestone(id) }

  // --- Tâches ---
  fun saveTask(id: String?, milestoneId: String, title: String, note: String, priority: Int): Job =
    viewModelScope.launch { templates.saveTask(id, templateId, milestoneId, title, note, priority) }

  fun deleteTask(id: String): Job =
    viewModelScope.launch { templates.deleteTask(id) }

  // --- Matériel ---
  fun saveEquipment(id: String?, name: String, quantity: Int, note: String): Job =
    viewModelScope.launch { templates.saveEquipment(id, templateId, name, quantity, note) }

  fun deleteEquipment(id: String): Job =
    viewModelScope.launch { templates.deleteEquipment(id) }

  fun delete(onDone: () -> Unit): Job =
    viewModelScope.launch {
      // onDone runs only after the deletion returns; if the deletion throws, the callback is
      // skipped.
      templates.deleteTemplate(templateId)
      onDone()
    }
}
