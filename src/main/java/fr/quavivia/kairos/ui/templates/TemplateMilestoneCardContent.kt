/*
 * Renders one template milestone as a padded column: a header row with its formatted label and an
 * edit button, one clickable row per task, then an add-task button. Each click handler is an
 * action object built from the milestone, the task where there is one, and the shared dialog
 * state. Each handler is remembered, so recomposition keeps the same instance. Tasks come from the
 * detail state keyed by milestone id, and reading detail.value during composition makes a change
 * to it recompose the list.
 */
package fr.quavivia.kairos.ui.templates

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import fr.quavivia.kairos.R
import fr.quavivia.kairos.data.db.TemplateMilestoneEntity
import fr.quavivia.kairos.ui.components.PriorityIcon
import fr.quavivia.kairos.ui.util.Formats

/** Card content of one template milestone: its label, its tasks and an "add task" button. */
public class TemplateMilestoneCardContent(
  private val milestone: TemplateMilestoneEntity,
  private val context: Context,
  private val dialog: MutableState<TemplateDialog?>,
  private val detail: State<TemplateDetail>,
) {
  @Composable
  public operator fun invoke(scope: ColumnScope) {
    Column(
      modifier = Modifier.padding(start = 12.dp, end = 4.dp, top = 8.dp, bottom = 4.dp),
      verticalArrangement = Arrangement.Top,
      horizontalAlignment = Alignment.Start,
    ) {
      Row(verticalAlignment = Alignment.CenterVertically) {
        // Weight 1 gives the label the row's free width, which pushes the edit button to the right
        // end.
        Text(modifier = Modifier.weight(1f),
            text = Formats.milestoneLabel(context, milestone.label, milestone.offsetAmount,
                milestone.offsetUnit),
            color = MaterialTheme.colorScheme.primary,
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.Bold)
        IconButton(
          onClick = remember(milestone) { MilestoneDialogAction(milestone, dialog) },
          content = { Icon(Icons.Default.Edit, contentDescription = null) }
          )
      }
      // A milestone with no entry in the task map shows no task rows.
      for(task in detail.value.tasks[milestone.id] ?:
              emptyList()) {
        // Clickable comes before padding, so the touch and ripple area includes the vertical
        // padding.
        Row(modifier = Modifier.fillMaxWidth().clickable(onClick = remember(milestone, task) {
                TaskDialogAction(milestone, task, dialog) }).padding(vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically) {
          Text(text = "•", modifier = Modifier.padding(end = 8.dp))
          // With fill = false a short title takes only its own width, so the priority icon sits
          // right after it; a long title is still capped so the icon stays visible.
          Text(text = task.title, modifier = Modifier.weight(1f, fill = false),
              style = MaterialTheme.typography.bodyLarge)
          Spacer(modifier = Modifier.width(4.dp))
          PriorityIcon(priority = task.priority)
        }
      }
      TextButton(onClick = remember(milestone) { NewTaskDialogAction(milestone, dialog) }, content = {
          Icon(Icons.Default.Add, contentDescription = null)
          Text(stringResource(R.string.task_add))
      })
    }
  }
}
