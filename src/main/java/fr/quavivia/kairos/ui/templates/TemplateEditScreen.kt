/*
 * Renders the editing screen of one template from the detail that the injected
 * TemplateEditViewModel exposes, collected with lifecycle awareness. One nullable dialog state
 * decides which dialog, if any, is drawn after the Scaffold. The top bar, the list buttons and the
 * child rows open a dialog by writing a TemplateDialog value into that state, and each dialog's
 * dismiss writes null back. Saves and deletes go straight to view model methods, with a null id
 * for a new milestone, task or equipment line. The smaller composables at the end draw the list's
 * headers, rows and add buttons.
 */
package fr.quavivia.kairos.ui.templates

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Card
import androidx.compose.material3.HorizontalDivider
import androidx.compose.ui.Alignment
import fr.quavivia.kairos.data.db.Priority
import fr.quavivia.kairos.data.db.TemplateEquipmentEntity
import fr.quavivia.kairos.data.db.TemplateMilestoneEntity
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import fr.quavivia.kairos.R
import fr.quavivia.kairos.data.settings.MilestoneSpec
import fr.quavivia.kairos.ui.components.ConfirmDialog
import fr.quavivia.kairos.ui.event.EquipmentDialog
import fr.quavivia.kairos.ui.event.MilestoneDialog
import fr.quavivia.kairos.ui.event.MilestoneOption
import fr.quavivia.kairos.ui.event.TaskDialog
import fr.quavivia.kairos.ui.event.TextInputDialog
import fr.quavivia.kairos.ui.util.Formats

/**
 * Éditeur de modèle (structure seulement : les timings y sont relatifs). Mêmes dialogues que
 * l'écran d'événement.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TemplateEditScreen(
    onBack: () -> Unit,
    onCreateEvent: (templateId: String) -> Unit,
    viewModel: TemplateEditViewModel = hiltViewModel()
) {
    // Kept as a State object, not only unwrapped, so that milestone cards can be handed the live
    // state itself.
    val detailState = viewModel.detail.collectAsStateWithLifecycle()
    val detail by detailState
    val context = LocalContext.current
    // One state holds the open dialog. The object itself goes to child rows so they can open
    // dialogs, while the delegate below serves this function's own reads and writes.
    val dialogState = remember { mutableStateOf<TemplateDialog?>(null) }
    var dialog by dialogState
    val template = detail.template
    // Libellés lisibles des échéances, proposés dans le dialogue de tâche.
    val milestoneOptions = detail.milestones.map {
        // Rebuilt on each recomposition from the current milestones, so the task dialog offers the
        // milestone list as it stands now.
        MilestoneOption(it.id, Formats.milestoneLabel(context, it.label, it.offsetAmount, it.offsetUnit))
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(template?.name ?: "", maxLines = 1, overflow = TextOverflow.Ellipsis) },
                navigationIcon = {
                    IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null) }
                },
                actions = {
                    if (template != null) {
                        // Rename and delete are offered only once the template has loaded; until
                        // then the bar also shows an empty title.
                        IconButton(onClick = { dialog = TemplateDialog.Rename }) { Icon(Icons.Default.Edit, contentDescription = null) }
                        IconButton(onClick = { dialog = TemplateDialog.Delete }) { Icon(Icons.Default.Delete, contentDescription = null) }
                    }
                }
            )
        },
        floatingActionButton = {
            if (template != null) {
                // Starting an event passes only the template id upward, and the caller handles
                // what follows.
                ExtendedFloatingActionButton(
                    onClick = { onCreateEvent(template.id) },
                    icon = { Icon(Icons.Default.Add, contentDescription = null) },
                    text = { Text(stringResource(R.string.template_use)) }
                )
            }
        }
    ) { padding ->
        if (template == null) return@Scaffold
        // The 96 dp bottom padding leaves room under the last row, where the floating action
        // button sits.
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding),
            contentPadding = PaddingValues(start = 16.dp, top = 0.dp, end = 16.dp, bottom = 96.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // A blank or whitespace-only description adds no row at all.
            if (template.description.isNotBlank()) {
                item { Text(template.description, style = MaterialTheme.typography.bodyMedium) }
            }

            item { MilestonesHeader() }
            // Each card gets the dialog and detail states themselves, so it can open a dialog and
            // read the latest detail without callbacks from this list.
            items(detail.milestones, key = { it.id }) { milestone ->
                MilestoneItem(milestone = milestone, dialog = dialogState, detail = detailState)
            }
            item {
                TextButton(onClick = { dialog = TemplateDialog.Milestone(null) }) { AddMilestoneText() }
            }

            item { MilestonesDivider() }
            item { EquipmentHeader() }
            // Lazy list keys must be unique across all rows. The "e" prefix keeps an equipment key
            // from clashing with a milestone key that has the same id value.
            items(detail.equipment, key = { "e" + it.id }) { item ->
                EquipmentItem(item, onEdit = OpenEquipmentDialog(item, dialogState))
            }
            item { TextButton(onClick = { dialog = TemplateDialog.Equipment(null) }) { AddEquipmentText() } }
        }
    }

    // Drawn after the Scaffold so the open dialog appears over the screen; null means no dialog is
    // open.
    when (val d = dialog) {
        null -> Unit
        // Renaming sends the current description unchanged along with the new name.
        TemplateDialog.Rename -> TextInputDialog(
            title = stringResource(R.string.template_rename),
            field = stringResource(R.string.template_name),
            initial = template?.name.orEmpty(),
            onConfirm = { viewModel.rename(it, template?.description.orEmpty()) },
            onDismiss = { dialog = null },
        )
        is TemplateDialog.Milestone -> MilestoneDialog(
            title = stringResource(if (d.milestone == null) R.string.milestone_new else R.string.milestone_edit),
            initial = d.milestone?.let {
                // Editing converts the stored milestone into the spec the dialog expects, while a
                // new milestone starts from a null spec. Likewise, each onDelete below is a lambda
                // only when an existing item is being edited, and null for a new one.
                MilestoneSpec(it.offsetAmount, it.offsetUnit, it.label, it.customTimeMinutes)
            },
            onSave = { viewModel.saveMilestone(d.milestone?.id, it) },
            onDelete = d.milestone?.let { m -> { viewModel.deleteMilestone(m.id) } },
            onDismiss = { dialog = null },
        )
        is TemplateDialog.Task -> TaskDialog(
            title = stringResource(if (d.task == null) R.string.task_new else R.string.task_edit),
            initialTitle = d.task?.title.orEmpty(),
            initialNote = d.task?.note.orEmpty(),
            // Priorité par défaut des nouvelles tâches : 1.
            initialPriority = d.task?.priority ?: Priority.NORMAL,
            milestones = milestoneOptions,
            selectedMilestoneId = d.milestoneId,
            onSave = { title, note, priority, milestoneId -> viewModel.saveTask(d.task?.id, milestoneId, title, note, priority) },
            onDelete = d.task?.let { t -> { viewModel.deleteTask(t.id) } },
            onDismiss = { dialog = null },
        )
        is TemplateDialog.Equipment -> EquipmentDialog(
            title = stringResource(if (d.item == null) R.string.equipment_add else R.string.equipment_edit),
            initialName = d.item?.name.orEmpty(),
            initialQuantity = d.item?.quantity ?: 1,
            initialNote = d.item?.note.orEmpty(),
            onSave = { name, qty, note -> viewModel.saveEquipment(d.item?.id, name, qty, note) },
            onDelete = d.item?.let { i -> { viewModel.deleteEquipment(i.id) } },
            onDismiss = { dialog = null },
        )
        // onBack goes to the view model instead of being called here, so leaving the screen is
        // tied to the delete call.
        TemplateDialog.Delete -> ConfirmDialog(
            title = stringResource(R.string.template_delete_title),
            message = stringResource(R.string.event_delete_message),
            action = stringResource(R.string.action_delete),
            onConfirm = { viewModel.delete(onBack) },
            onDismiss = { dialog = null },
        )
    }
}

@Composable
fun MilestonesHeader() {
    // The top padding separates the header from the top bar or the description, because the list's
    // own top content padding is zero.
    Text(stringResource(R.string.template_milestones), style = MaterialTheme.typography.titleLarge,
        modifier = Modifier.padding(top = 8.dp))
}

/** Card of one template milestone; [TemplateMilestoneCardContent] draws its content. */
@Composable
fun MilestoneItem(milestone: TemplateMilestoneEntity, dialog: MutableState<TemplateDialog?>, detail: State<TemplateDetail>) {
    val context = LocalContext.current
    // Card content runs with a ColumnScope receiver, and passing this forwards that scope to the
    // function value that TemplateMilestoneCardContent returns.
    Card(Modifier.fillMaxWidth()) { TemplateMilestoneCardContent(milestone, context, dialog, detail)(this) }
}

@Composable
fun AddMilestoneText() {
    // Emits the icon and text with no layout of its own; inside a TextButton they sit side by side
    // in the button's row.
    Icon(Icons.Default.Add, contentDescription = null)
    Text(stringResource(R.string.milestone_add))
}

@Composable
fun MilestonesDivider() {
    // Vertical padding spaces the milestone section from the equipment section.
    HorizontalDivider(Modifier.padding(vertical = 8.dp))
}

@Composable
fun EquipmentHeader() {
    // The title and hint stack in a Column so that together they form one list item.
    Column {
        Text(stringResource(R.string.template_equipment), style = MaterialTheme.typography.titleLarge)
        Text(stringResource(R.string.template_equipment_hint), style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}

/** One equipment line of the template: "quantity × name" and the note; a tap edits it. */
@Composable
fun EquipmentItem(item: TemplateEquipmentEntity, onEdit: () -> Unit) {
    // clickable comes before padding, so the whole padded row answers a tap, not only its text.
    Row(Modifier.fillMaxWidth().clickable(onClick = onEdit).padding(vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically) {
        // With a quantity of 3, the formatted resource receives 3 and the name; a quantity of 1 or
        // less shows the bare name.
        Text(
            if (item.quantity > 1) stringResource(R.string.equipment_with_quantity, item.quantity, item.name) else item.name,
            Modifier.weight(1f), style = MaterialTheme.typography.bodyLarge,
        )
        // The note takes only its natural width, while the weighted name fills the rest of the
        // row.
        if (item.note.isNotBlank()) Text(item.note, style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}

@Composable
fun AddEquipmentText() {
    // The same icon-and-text pair as the milestone button, used here for the equipment add button.
    Icon(Icons.Default.Add, contentDescription = null)
    Text(stringResource(R.string.equipment_add))
}
