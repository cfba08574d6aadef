/*
 * Builds the create-or-edit screen for an event on top of EventEditViewModel, which owns all the
 * data. Every field reads from the collected form and writes back through viewModel.update with a
 * modified copy. The one exception is the location field, which goes through typeLocation and
 * choosePlace. Both save buttons are enabled only while form.isValid, and they hand onSaved to
 * viewModel.save. Date, time and new-category dialogs are toggled by local flags. PlaceField
 * renders the location field, its suggestions and a hint chosen by placeHint, and recurrenceLabel
 * maps each recurrence to a string resource.
 */
package fr.quavivia.kairos.ui.event

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material.icons.outlined.CalendarMonth
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material.icons.outlined.Home
import androidx.compose.material.icons.outlined.Place
import androidx.compose.material.icons.outlined.Schedule
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import fr.quavivia.kairos.R
import fr.quavivia.kairos.data.db.CategoryEntity
import fr.quavivia.kairos.data.db.Recurrence
import fr.quavivia.kairos.data.db.TemplateEntity
import fr.quavivia.kairos.data.weather.Place
import fr.quavivia.kairos.ui.components.CategoryDialog
import fr.quavivia.kairos.ui.components.DatePickerDialogField
import fr.quavivia.kairos.ui.components.DropdownField
import fr.quavivia.kairos.ui.components.TimePickerDialog
import fr.quavivia.kairos.ui.components.wordsKeyboard
import fr.quavivia.kairos.ui.components.sentenceKeyboard
import fr.quavivia.kairos.ui.theme.LocalKairosColors
import fr.quavivia.kairos.ui.util.Formats
import java.time.ZoneId

/**
 * Création/édition d'un événement. Un modèle permet le pré-remplissage à la création.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun EventEditScreen(
    onBack: () -> Unit,
    onSaved: (eventId: String) -> Unit,
    viewModel: EventEditViewModel = hiltViewModel(),
) {
    // Each flow is collected with lifecycle awareness, so any new form, category, template or
    // search state recomposes the screen; the lambdas below always see the latest value.
    val form by viewModel.form.collectAsStateWithLifecycle()
    val categories by viewModel.categories.collectAsStateWithLifecycle()
    val templates by viewModel.templateList.collectAsStateWithLifecycle()
    val placeSearch by viewModel.placeSearch.collectAsStateWithLifecycle()
    val context = LocalContext.current

    // These flags use remember, not rememberSaveable, so an open dialog is closed again if the
    // activity is recreated; each flag is set by a button and cleared only by the dialog's
    // onDismiss.
    var showDate by remember { mutableStateOf(false) }
    var showTime by remember { mutableStateOf(false) }
    var showNewCategory by remember { mutableStateOf(false) }

    // The content lambda returns early until form.loaded is true, so only the top bar is drawn
    // before the form is ready, and the fields never show default values over a form still
    // loading.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(if (form.isNew) R.string.event_new else R.string.event_edit)) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Outlined.ArrowBack, stringResource(R.string.action_back))
                    }
                },
                actions = {
                    TextButton(
                        onClick = { viewModel.save(onSaved) },
                        enabled = form.isValid,
                    ) { Text(stringResource(R.string.action_save)) }
                },
            )
        },
    ) { padding ->
        if (!form.loaded) return@Scaffold

        // Scaffold insets are applied first, then imePadding so the keyboard does not cover the
        // focused field, then scrolling, and the 16dp margin last so it scrolls with the content.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .imePadding()
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Caps the form at 640dp on wide screens; the outer column keeps its default start
            // alignment, so the capped form sits at the left edge rather than centred.
            Column(
                modifier = Modifier.widthIn(max = 640.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // Modèle : uniquement à la création
                if (form.isNew) {
                    // A placeholder template with a blank id stands for "no template": it is shown
                    // when templateId is null or matches no loaded template, and onSelect turns
                    // its blank id back into null. Picking a real template fills the name only if
                    // it is still blank, so an empty name becomes the template's name while a
                    // typed name is kept.
                    val templateNone = TemplateEntity(
                        "",
                        stringResource(R.string.template_none),
                        "",
                        null,
                        0L,
                        "",
                    )
                    DropdownField(
                        label = stringResource(R.string.event_template),
                        options = listOf(templateNone) + templates,
                        selected = templates.firstOrNull { it.id == form.templateId } ?: templateNone,
                        optionLabel = { it.name },
                        onSelect = { tpl ->
                            viewModel.update { f ->
                                f.copy(
                                    templateId = if (tpl.id.isBlank()) null else tpl.id,
                                    name = if (f.name.isBlank() && tpl.id.isNotBlank()) tpl.name else f.name,
                                )
                            }
                        },
                        modifier = Modifier.fillMaxWidth(),
                    )
                    // The hint follows the same null check as the dropdown, so it switches as soon
                    // as a template is picked or cleared.
                    Text(
                        stringResource(
                            if (form.templateId == null) R.string.event_default_milestones_hint
                            else R.string.event_template_hint
                        ),
                        style = MaterialTheme.typography.bodySmall,
                    )
                }

                OutlinedTextField(
                    value = form.name,
                    onValueChange = { v -> viewModel.update { it.copy(name = v) } },
                    label = { Text(stringResource(R.string.event_name)) },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                    keyboardOptions = sentenceKeyboard,
                )

                // The form holds a LocalDate but Formats.date takes epoch milliseconds, so the
                // date is turned into the instant of its local midnight in the device's zone.
                val dateMillis = form.date.atStartOfDay(ZoneId.systemDefault())
                    .toInstant().toEpochMilli()
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // With weights 1 and 0.7 the date button takes 1/1.7, about 59 percent of the
                    // width left after the 8dp gap, and the time button the remaining 41 percent.
                    OutlinedButton(
                        onClick = { showDate = true },
                        modifier = Modifier.weight(1f),
                    ) {
                        Icon(Icons.Outlined.CalendarMonth, null)
                        Text(
                            Formats.date(context, dateMillis),
                            modifier = Modifier.padding(start = 8.dp),
                        )
                    }

                    OutlinedButton(
                        onClick = { showTime = true },
                        modifier = Modifier.weight(0.7f),
                    ) {
                        Icon(Icons.Outlined.Schedule, null)
                        Text(
                            Formats.timeOfDay(context, form.timeMinutes),
                            modifier = Modifier.padding(start = 8.dp),
                        )
                    }
                }

                // Localisation : suggestions au fil de la frappe, choisies dans une liste.
                PlaceField(
                    form = form,
                    search = placeSearch,
                    onType = { s -> viewModel.typeLocation(s, Formats.locale(context).language) },
                    onChoose = { place -> viewModel.choosePlace(place) },
                )

                // Address is a plain text field kept apart from the searched location; nothing
                // here links it to the chosen place.
                OutlinedTextField(
                    value = form.address,
                    onValueChange = { v -> viewModel.update { it.copy(address = v) } },
                    label = { Text(stringResource(R.string.event_address)) },
                    leadingIcon = { Icon(Icons.Outlined.Home, contentDescription = null) },
                    supportingText = { Text(stringResource(R.string.event_address_hint)) },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                    keyboardOptions = sentenceKeyboard,
                )

                OutlinedTextField(
                    value = form.description,
                    onValueChange = { v -> viewModel.update { it.copy(description = v) } },
                    label = { Text(stringResource(R.string.event_description)) },
                    modifier = Modifier.fillMaxWidth(),
                    minLines = 3,
                    keyboardOptions = sentenceKeyboard,
                )

                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Same placeholder pattern as the templates: a blank id with a fixed grey
                    // colour means "no category", and selecting it stores null as categoryId.
                    val none = CategoryEntity(
                        "",
                        stringResource(R.string.category_none),
                        0xFF8A8F98,
                        0,
                        0L,
                        "",
                    )
                    DropdownField(
                        label = stringResource(R.string.event_category),
                        options = listOf(none) + categories,
                        selected = categories.firstOrNull { it.id == form.categoryId } ?: none,
                        optionLabel = { it.name },
                        onSelect = { c ->
                            viewModel.update { it.copy(categoryId = if (c.id.isBlank()) null else c.id) }
                        },
                        modifier = Modifier.weight(1f),
                    )
                    // Opens CategoryDialog; the new category reaches the dropdown only through the
                    // categories flow once the view model has stored it.
                    TextButton(onClick = { showNewCategory = true }) {
                        Text("+")
                    }
                }

                // Offers every Recurrence entry in declaration order, labelled through
                // recurrenceLabel.
                DropdownField(
                    label = stringResource(R.string.event_recurrence),
                    options = Recurrence.entries,
                    selected = form.recurrence,
                    optionLabel = { stringResource(recurrenceLabel(it)) },
                    onSelect = { r -> viewModel.update { it.copy(recurrence = r) } },
                    modifier = Modifier.fillMaxWidth(),
                )

                // Does the same as the top bar's save action, under the same isValid condition.
                Button(
                    onClick = { viewModel.save(onSaved) },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = form.isValid,
                ) { Text(stringResource(R.string.action_save)) }
            }
        }
    }

    // The dialogs are drawn after the Scaffold, so they overlay the whole screen, and they are
    // drawn even before the form has loaded. onPick only updates the form; closing depends on the
    // dialog calling onDismiss.
    if (showDate) {
        DatePickerDialogField(
            initialDate = form.date,
            onPick = { d -> viewModel.update { it.copy(date = d) } },
            onDismiss = { showDate = false },
        )
    }
    if (showTime) {
        TimePickerDialog(
            initialMinutes = form.timeMinutes,
            onPick = { m -> viewModel.update { it.copy(timeMinutes = m) } },
            onDismiss = { showTime = false },
        )
    }
    // onConfirm passes the name and colour straight to saveCategory; nothing here selects the new
    // category for this event.
    if (showNewCategory) {
        CategoryDialog(
            title = stringResource(R.string.category_new),
            onConfirm = { name, color -> viewModel.saveCategory(name, color) },
            onDismiss = { showNewCategory = false },
        )
    }
}

/**
 * Champ de localisation avec suggestions au fil de la frappe :
 * la liste apparaît sous le champ, un clic sélectionne le lieu. Une coche confirme le lieu trouvé.
 */
@Composable
private fun PlaceField(
    form: EventForm,
    search: PlaceSearch,
    onType: (String) -> Unit,
    onChoose: (Place) -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        // Typed text goes to onType instead of update, and the field shows form.location, so a
        // keystroke appears only once the view model has written it back into the form. A null
        // hint from placeHint leaves supportingText null, so no hint line is drawn.
        OutlinedTextField(
            value = form.location,
            onValueChange = onType,
            label = { Text(stringResource(R.string.event_location)) },
            leadingIcon = { Icon(Icons.Outlined.Place, contentDescription = null) },
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
            keyboardOptions = wordsKeyboard,
            trailingIcon = {
                when {
                    // The spinner wins over the check mark while a search is running; with neither
                    // condition true the field has no trailing icon.
                    search.searching ->
                        CircularProgressIndicator(
                            modifier = Modifier.size(20.dp),
                            strokeWidth = 2.dp,
                        )
                    form.hasPlace ->
                        Icon(
                            Icons.Outlined.CheckCircle,
                            contentDescription = stringResource(R.string.place_found),
                            tint = LocalKairosColors.current.success,
                        )
                }
            },
            supportingText = placeHint(form, search)?.let {
                { Text(stringResource(it)) }
            },
        )
        // The suggestion card exists only while results are non-empty. Each row calls onChoose
        // with its place, and the screen forwards that place to viewModel.choosePlace.
        if (search.results.isNotEmpty()) {
            Card(
                modifier = Modifier.fillMaxWidth(),
                colors = CardDefaults.cardColors(
                    containerColor = MaterialTheme.colorScheme.surfaceContainerHigh
                ),
            ) {
                search.results.forEach { place ->
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable { onChoose(place) }
                            .padding(horizontal = 12.dp, vertical = 10.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Icon(
                            Icons.Outlined.Place,
                            contentDescription = null,
                            modifier = Modifier.padding(end = 12.dp),
                        )
                        Column {
                            Text(
                                text = place.name,
                                fontWeight = FontWeight.SemiBold,
                            )
                            // A blank details string drops the second line, so rows without
                            // details stay one line high.
                            if (place.details.isNotBlank()) {
                                Text(
                                    text = place.details,
                                    style = MaterialTheme.typography.bodySmall,
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Returns a string resource id, or null for no hint. An empty location or an already chosen place
 * always gives null. For example, location "Lyo" with no place chosen, search enabled and idle,
 * and three results gives place_choose. A failed search is reported before "no result", and both
 * before the list prompt. While searching the result is null, because the spinner already shows
 * that state.
 */
private fun placeHint(form: EventForm, search: PlaceSearch): Int? = when {
    form.location.isBlank() || form.hasPlace -> null
    // Recherche active, lieu pas encore choisi : état + résultats éventuels.
    search.enabled && !search.searching -> when {
        search.failed -> R.string.place_search_failed
        search.noResult -> R.string.place_no_result
        search.results.isNotEmpty() -> R.string.place_choose
        else -> null
    }
    else -> null
}

/** The name of a recurrence, as the form's dropdown and the detail header show it. */
fun recurrenceLabel(r: Recurrence): Int = when (r) {
    // The when has no else branch, so adding a Recurrence entry does not compile until it is given
    // a label here.
    Recurrence.NONE -> R.string.recurrence_none
    Recurrence.WEEKLY -> R.string.recurrence_weekly
    Recurrence.MONTHLY -> R.string.recurrence_monthly
    Recurrence.YEARLY -> R.string.recurrence_yearly
}
