/*
 * Runs a six-step first-run flow: greeting, language, theme, permissions, sync setup and a first
 * event. The current step is an integer kept in saveable state; next(), the Back button and the
 * system back gesture move it, and AnimatedContent draws the matching page. Every exit goes
 * through the local finish(), which calls viewModel.finish() and then hands an OnboardingResult to
 * the caller: Done, OpenSync, or CreateEvent with a template id or null. Theme settings and
 * templates are flows collected from the view model. The theme choice is written back through
 * viewModel.setTheme, while the language choice goes to the caller through onLanguage and is read
 * back as currentLanguage.
 */
package fr.quavivia.kairos.ui.onboarding

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import fr.quavivia.kairos.R
import fr.quavivia.kairos.data.settings.ThemeMode
import fr.quavivia.kairos.domain.Mood
import fr.quavivia.kairos.domain.NasHelp
import fr.quavivia.kairos.ui.components.HelpInfo
import fr.quavivia.kairos.ui.mascot.Mascot
import fr.quavivia.kairos.ui.settings.AppLanguage
import fr.quavivia.kairos.ui.settings.themeLabel

/**
 * Drives the progress fraction, the last-step check in next() and the Next/Finish label. The page
 * switch handles indices 0 to 4 and sends everything else to its else branch, as stepMood does, so
 * changing this count also means changing those branches.
 */
private const val STEPS = 6

@Composable
fun OnboardingScreen(
    currentLanguage: AppLanguage,
    onLanguage: (AppLanguage) -> Unit,
    onFinished: (OnboardingResult) -> Unit,
    viewModel: OnboardingViewModel = hiltViewModel()
) {
    // rememberSaveable keeps the step through configuration changes and saved-state restoration,
    // so a rotation does not send the user back to the first page.
    var step by rememberSaveable { mutableIntStateOf(0) }
    val settings by viewModel.settings.collectAsStateWithLifecycle()
    val templates by viewModel.templates.collectAsStateWithLifecycle()
    val context = LocalContext.current
    // The result callback is empty: the flow never reads whether notifications were granted and
    // does not wait for the answer.
    val notificationLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { }

    // Single exit point, so viewModel.finish() runs on every path (Skip all, the sync button, a
    // template, the blank event or the last Next) and always before the caller's onFinished.
    fun finish(result: OnboardingResult) {
        viewModel.finish()
        onFinished(result)
    }

    // With STEPS = 6, step 4 moves to 5, and step 5 finishes with Done. Skip and Next both call
    // this, so they behave the same.
    fun next() {
        if (step < STEPS - 1) step += 1 else finish(OnboardingResult.Done)
    }

    // Enabled only above step 0, so on the first page the system back gesture reaches whatever
    // handles back outside this screen instead of being swallowed here.
    BackHandler(enabled = step > 0) { step -= 1 }

    // background comes before safeDrawingPadding, so the colour fills behind the system bars while
    // the content stays inset from them.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            // Consumes clicks without a visual indication
            .clickable(interactionSource = null, indication = null) { }
            .safeDrawingPadding()
            .padding(20.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
            // Shows (step + 1) / STEPS, so the first page shows 1/6 ≈ 0.17 and the last page shows
            // 1.0 and never reads 0.
            LinearProgressIndicator(
                progress = { (step + 1f) / STEPS },
                modifier = Modifier.weight(1f)
            )
            // Ends the flow from any step with Done, without visiting the remaining pages.
            TextButton(onClick = { finish(OnboardingResult.Done) }) { Text(stringResource(R.string.onboarding_skip_all)) }
        }

        // The content lambda switches on current, not on step, so during the transition the
        // outgoing page keeps rendering its own step.
        AnimatedContent(
            targetState = step,
            label = "onboarding",
            modifier = Modifier.weight(1f)
        ) { current ->
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .widthIn(max = 560.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(14.dp)
            ) {
                Spacer(Modifier.height(12.dp))
                Mascot(mood = stepMood(current), size = 150.dp)
                when (current) {
                    0 -> {
                        Title(stringResource(R.string.onboarding_hello_title))
                        Body(stringResource(R.string.onboarding_hello_body))
                    }

                    1 -> {
                        Title(stringResource(R.string.onboarding_language_title))
                        Body(stringResource(R.string.onboarding_language_body))
                        // Draws one radio row per AppLanguage entry. The when below is an
                        // exhaustive expression over the enum, so a new language will not compile
                        // until it gets a label.
                        AppLanguage.entries.forEach { language ->
                            Choice(
                                label = stringResource(
                                    when (language) {
                                        AppLanguage.SYSTEM -> R.string.language_system
                                        AppLanguage.FRENCH -> R.string.language_french
                                        AppLanguage.ENGLISH -> R.string.language_english
                                    }
                                ),
                                selected = language == currentLanguage,
                                onClick = { onLanguage(language) }
                            )
                        }
                    }

                    2 -> {
                        Title(stringResource(R.string.onboarding_theme_title))
                        Body(stringResource(R.string.onboarding_theme_body))
                        // The selection follows settings.themeMode from the view model's flow, so
                        // it updates when the flow emits after setTheme.
                        ThemeMode.entries.forEach { mode ->
                            Choice(
                                label = stringResource(themeLabel(mode)),
                                selected = settings.themeMode == mode,
                                onClick = { viewModel.setTheme(mode) }
                            )
                        }
                    }

                    3 -> {
                        Title(stringResource(R.string.onboarding_permissions_title))
                        Body(stringResource(R.string.onboarding_permissions_body))
                        Card(colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceContainerHigh)) {
                            Text(
                                stringResource(R.string.onboarding_permissions_notice),
                                modifier = Modifier.padding(14.dp),
                                style = MaterialTheme.typography.bodySmall
                            )
                        }
                        // POST_NOTIFICATIONS is a runtime permission only from API 33, so below
                        // that level the button is not shown.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            OutlinedButton(onClick = {
                                notificationLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                            }) { Text(stringResource(R.string.onboarding_allow_notifications)) }
                        }
                        // The exact-alarm settings action exists from API 31. The package: URI
                        // opens the page for this app, and FLAG_ACTIVITY_NEW_TASK lets the start
                        // work from a context that is not an activity. The user's choice there is
                        // not read back.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            OutlinedButton(onClick = {
                                context.startActivity(
                                    Intent(
                                        Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM,
                                        Uri.parse("package:${context.packageName}")
                                    ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                )
                            }) { Text(stringResource(R.string.onboarding_allow_alarms)) }
                        }
                    }

                    4 -> {
                        Title(stringResource(R.string.onboarding_nas_title))
                        Body(stringResource(R.string.onboarding_nas_body))
                        HelpInfo(stringResource(R.string.help_nas_start), topic = NasHelp.Topic.START)
                        // Leaves the whole flow at once with OpenSync, so the event page is never
                        // shown.
                        Button(onClick = { finish(OnboardingResult.OpenSync) }) {
                            Text(stringResource(R.string.onboarding_nas_now))
                        }
                        // Advances exactly like Next.
                        TextButton(onClick = { next() }) {
                            Text(stringResource(R.string.onboarding_nas_later))
                        }
                    }

                    else -> {
                        Title(stringResource(R.string.onboarding_event_title))
                        Body(stringResource(R.string.onboarding_event_body))
                        // Each card ends onboarding with that template's id. With no templates,
                        // only the blank-event button remains.
                        templates.forEach { template ->
                            Card(
                                onClick = { finish(OnboardingResult.CreateEvent(template.id)) },
                                modifier = Modifier.fillMaxWidth(),
                                colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceContainerLowest)
                            ) {
                                Column(modifier = Modifier.padding(14.dp)) {
                                    Text(template.name, fontWeight = FontWeight.SemiBold)
                                    // A blank description draws no second line, rather than an
                                    // empty one.
                                    if (template.description.isNotBlank()) {
                                        Text(template.description, style = MaterialTheme.typography.bodySmall)
                                    }
                                }
                            }
                        }
                        // A null id asks the caller for an event with no template.
                        OutlinedButton(onClick = { finish(OnboardingResult.CreateEvent(null)) }) {
                            Text(stringResource(R.string.onboarding_event_blank))
                        }
                    }
                }
            }
        }

        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
            // Disabled on the first page and also guarded, so the step never goes below 0.
            TextButton(onClick = { if (step > 0) step -= 1 }, enabled = step > 0) { Text(stringResource(R.string.action_back)) }
            TextButton(onClick = ::next) { Text(stringResource(R.string.onboarding_skip)) }
            Button(onClick = ::next) {
                // On the last page the label becomes Finish, and pressing it ends the flow with
                // Done rather than CreateEvent.
                Text(stringResource(if (step == STEPS - 1) R.string.onboarding_finish else R.string.onboarding_next))
            }
        }
    }
}

/**
 * Picks the mascot's mood from the step index. The else branch covers step 5 and any higher index.
 */
private fun stepMood(step: Int): Mood = when (step) {
    0 -> Mood.WINK
    1 -> Mood.SERENE
    2 -> Mood.SLEEPY
    3 -> Mood.IMPATIENT
    4 -> Mood.SERENE
    else -> Mood.PARTY
}

/**
 * Centred bold headline shared by every page.
 */
@Composable
private fun Title(text: String) {
    Text(text, textAlign = TextAlign.Center, style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
}

/**
 * Centred body text placed under each page's title.
 */
@Composable
private fun Body(text: String) {
    Text(text, textAlign = TextAlign.Center, style = MaterialTheme.typography.bodyLarge)
}

/**
 * The whole row is the selectable target with a radio role, and the RadioButton's onClick is null,
 * so taps anywhere on the row go to onClick and accessibility services see the row as a single
 * radio item.
 */
@Composable
private fun Choice(label: String, selected: Boolean, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .selectable(selected = selected, onClick = onClick, role = Role.RadioButton)
            .padding(vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        RadioButton(selected = selected, onClick = null)
        Text(label, modifier = Modifier.padding(start = 12.dp))
    }
}
