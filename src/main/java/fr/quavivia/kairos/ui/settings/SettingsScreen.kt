package fr.quavivia.kairos.ui.settings

import android.Manifest
import android.app.AlarmManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.StringRes
import androidx.compose.foundation.border
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import ch.quavivia.settingsearch.ui.SearchFocusEffect
import ch.quavivia.settingsearch.ui.searchHighlight
import fr.quavivia.kairos.R
import fr.quavivia.kairos.data.db.CategoryEntity
import fr.quavivia.kairos.data.settings.MilestoneSpec
import fr.quavivia.kairos.data.settings.NotificationStyle
import fr.quavivia.kairos.data.settings.ThemeMode
import fr.quavivia.kairos.domain.Season
import fr.quavivia.kairos.domain.WidgetColors
import fr.quavivia.kairos.ui.components.CategoryDialog
import fr.quavivia.kairos.ui.components.ChoiceRow
import fr.quavivia.kairos.ui.components.SectionHeader
import fr.quavivia.kairos.ui.components.ColorDot
import fr.quavivia.kairos.ui.components.TimePickerDialog
import fr.quavivia.kairos.ui.components.sentenceKeyboard
import fr.quavivia.kairos.ui.event.MilestoneDialog
import fr.quavivia.kairos.ui.mascot.seasonNameRes
import fr.quavivia.kairos.ui.settings.search.KairosSearchFocus
import fr.quavivia.kairos.ui.settings.search.KairosSettingsIndex
import fr.quavivia.kairos.ui.theme.SeasonPalettes
import fr.quavivia.kairos.ui.util.Formats

/** Dialogue actuellement ouvert dans l'écran des réglages. */
private sealed interface SettingsDialog {
    /**
     * A single value holds the dialog state, so at most one dialog is open.
     */
    data object DeviceName : SettingsDialog
    data class Time(val which: String, val minutes: Int) : SettingsDialog
    data object Birthday : SettingsDialog
    data class Category(val category: CategoryEntity?) : SettingsDialog
    /**
     * Index and spec are both nullable; handle each null case.
     */
    data class DefaultMilestone(val index: Int?, val spec: MilestoneSpec?) : SettingsDialog
}

/** Taps on the version that open the update news (R.plurals.settings_secret_taps counts down). */
private const val SECRET_TAPS = 5

private fun languageLabel(language: AppLanguage): Int = when (language) {
    AppLanguage.SYSTEM -> R.string.language_system
    AppLanguage.FRENCH -> R.string.language_french
    AppLanguage.ENGLISH -> R.string.language_english
}

private fun widgetColorsLabel(colors: WidgetColors): Int = when (colors) {
    WidgetColors.SOBER -> R.string.widget_colors_sober
    WidgetColors.ACCENT -> R.string.widget_colors_accent
    WidgetColors.COLORFUL -> R.string.widget_colors_colorful
}

private fun styleLabel(style: NotificationStyle): Int = when (style) {
    NotificationStyle.SOUND_VIBRATE -> R.string.style_sound_vibrate
    NotificationStyle.VIBRATE -> R.string.style_vibrate
    NotificationStyle.SILENT -> R.string.style_silent
}

/**
 * The settings: a tab with every card the search index knows (rows keyed by the index keys, so a
 * search hit scrolls to its row and flashes it) and the Journal tab.
 */
@Composable
fun SettingsScreen(actions: SettingsActions, viewModel: SettingsViewModel = hiltViewModel()) {
    val focus = KairosSearchFocus.state
    var tab by rememberSaveable { mutableIntStateOf(0) }
    // A hit on the Journal card opens that tab; there is no row list to scroll there.
    LaunchedEffect(focus.card) {
        if (focus.card == KairosSettingsIndex.JOURNAL_CARD) {
            tab = 1
            focus.clear()
        } else if (focus.card != null) {
            tab = 0
        }
    }
    Column(Modifier.fillMaxSize()) {
        Row(Modifier.fillMaxWidth().padding(start = 16.dp, top = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(stringResource(R.string.nav_settings), style = MaterialTheme.typography.headlineSmall, modifier = Modifier.weight(1f))
            IconButton(onClick = actions.onOpenSearch) {
                Icon(Icons.Default.Search, contentDescription = stringResource(R.string.settings_search))
            }
        }
        TabRow(selectedTabIndex = tab) {
            Tab(tab == 0, { tab = 0 }, text = { Text(stringResource(R.string.settings_tab_settings)) })
            Tab(tab == 1, { tab = 1 }, text = { Text(stringResource(R.string.settings_tab_journal)) })
        }
        if (tab == 0) SettingsList(actions, viewModel) else JournalTab(viewModel)
    }
}

/** A row the search can target: flashed (and tagged `search_row_<key>`) when a hit opens it. */
@Composable
private fun Modifier.at(key: String): Modifier =
    searchHighlight(KairosSearchFocus.state, key) { Modifier.testTag(it) }

/** The header of a card; tells the focus state once the wanted card shows. */
private fun LazyListScope.card(key: String, @StringRes title: Int) {
    item(key = "card_$key") {
        val focus = KairosSearchFocus.state
        if (focus.card == key) SideEffect { focus.seen = true }
        SectionHeader(stringResource(title))
    }
}

@Composable
private fun SettingsList(actions: SettingsActions, viewModel: SettingsViewModel) {
    val context = LocalContext.current
    val focus = KairosSearchFocus.state
    val settings by viewModel.settings.collectAsStateWithLifecycle()
    val categories by viewModel.categories.collectAsStateWithLifecycle()
    val update by viewModel.update.collectAsStateWithLifecycle()
    val codeResult by viewModel.codeResult.collectAsStateWithLifecycle()
    val checkingCode by viewModel.checkingCode.collectAsStateWithLifecycle()
    var language by remember { mutableStateOf(viewModel.currentLanguage()) }
    var dialog by remember { mutableStateOf<SettingsDialog?>(null) }
    var taps by remember { mutableIntStateOf(0) }
    var windowStart by remember { mutableIntStateOf(0) }
    val listState = rememberLazyListState()
    SearchFocusEffect(focus, listState)

    val toast: (String?) -> Unit = { Toast.makeText(context, it, Toast.LENGTH_SHORT).show() }
    // Re-read on every composition, so coming back from the system screens shows the new state.
    val notificationsOn = Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
        ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED
    val alarmsOn = Build.VERSION.SDK_INT < Build.VERSION_CODES.S ||
        context.getSystemService(AlarmManager::class.java)?.canScheduleExactAlarms() == true
    val askNotifications = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { }
    val version = remember {
        runCatching { context.packageManager.getPackageInfo(context.packageName, 0).versionName }.getOrNull() ?: "?"
    }

    LazyColumn(Modifier.fillMaxSize(), state = listState) {
        focus.title?.let { looked ->
            item(key = "looked") {
                Text(
                    stringResource(R.string.search_you_looked, looked),
                    style = MaterialTheme.typography.bodySmall,
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp),
                )
            }
        }

        card("settings_general", R.string.settings_general)
        item(key = "language") {
            ChoiceRow(stringResource(R.string.settings_language), AppLanguage.entries, language,
                { stringResource(languageLabel(it)) },
                { language = it; viewModel.setLanguage(it) }, Modifier.at("language"))
        }
        item(key = "theme") {
            Column(Modifier.at("theme")) {
                ChoiceRow(stringResource(R.string.settings_theme), ThemeMode.entries, settings.themeMode,
                    { stringResource(themeLabel(it)) }, { viewModel.setTheme(it) })
                TextButton(onClick = actions.onOpenThemes, modifier = Modifier.padding(horizontal = 8.dp)) {
                    Text(stringResource(R.string.gallery_title))
                }
            }
        }
        item(key = "widget_colors") {
            ChoiceRow(stringResource(R.string.settings_widget_colors), WidgetColors.entries, settings.widgetColors,
                { stringResource(widgetColorsLabel(it)) }, { viewModel.setWidgetColors(it) }, Modifier.at("widget_colors"))
        }
        item(key = "calm_mode") {
            SwitchRow(stringResource(R.string.settings_calm_mode), stringResource(R.string.settings_calm_mode_hint),
                settings.calmMode, { viewModel.setCalmMode(it) }, Modifier.at("calm_mode"))
        }
        item(key = "easter_eggs") {
            SwitchRow(stringResource(R.string.settings_easter_eggs), stringResource(R.string.settings_easter_eggs_hint),
                settings.easterEggs, { viewModel.setEasterEggs(it) }, Modifier.at("easter_eggs"))
        }
        item(key = "mood_icon") {
            SwitchRow(stringResource(R.string.settings_mood_icon), stringResource(R.string.settings_mood_icon_hint),
                settings.moodIcon, SetMoodIconReference(viewModel), Modifier.at("mood_icon"))
        }
        item(key = "icon_reset") {
            ValueRow(stringResource(R.string.icon_reset), stringResource(R.string.icon_reset_hint), Modifier.at("icon_reset")) {
                viewModel.resetIcon(toast)
            }
        }
        if (settings.expertMode) item(key = "icon_now") {
            ValueRow(stringResource(R.string.icon_now), null, Modifier.at("icon_now")) { viewModel.changeIconNow(toast) }
        }
        item(key = "birthday") {
            val value = if (settings.birthdayDay > 0) "${settings.birthdayDay} ${monthName(settings.birthdayMonth)}"
            else stringResource(R.string.birthday_not_set)
            ValueRow(stringResource(R.string.birthday_setting), value, Modifier.at("birthday")) {
                dialog = SettingsDialog.Birthday
            }
        }
        item(key = "weather") {
            SwitchRow(stringResource(R.string.settings_weather), stringResource(R.string.settings_weather_hint),
                settings.weatherEnabled, { viewModel.setWeather(it) }, Modifier.at("weather"))
        }
        item(key = "device_name") {
            ValueRow(stringResource(R.string.settings_device_name), settings.deviceName, Modifier.at("device_name")) {
                dialog = SettingsDialog.DeviceName
            }
        }

        card("settings_reminders", R.string.settings_reminders)
        item(key = "default_time") {
            ValueRow(stringResource(R.string.settings_default_time),
                Formats.timeOfDay(context, settings.defaultReminderMinutes), Modifier.at("default_time")) {
                dialog = SettingsDialog.Time("default", settings.defaultReminderMinutes)
            }
        }
        item(key = "eve_time") {
            ValueRow(stringResource(R.string.settings_eve_time),
                Formats.timeOfDay(context, settings.eveReminderMinutes), Modifier.at("eve_time")) {
                dialog = SettingsDialog.Time("eve", settings.eveReminderMinutes)
            }
        }
        item(key = "day_offset") {
            ChoiceRow(stringResource(R.string.settings_day_offset), listOf(0, 60, 120, 180, 240), settings.dayOffsetMinutes,
                { if (it == 0) stringResource(R.string.settings_day_offset_none) else Formats.duration(context, it) },
                { viewModel.setDayOffset(it) }, Modifier.at("day_offset"))
        }
        item(key = "default_milestones") {
            Column(Modifier.at("default_milestones").padding(horizontal = 16.dp, vertical = 8.dp)) {
                Text(stringResource(R.string.settings_default_milestones), style = MaterialTheme.typography.bodyLarge)
                Text(stringResource(R.string.settings_default_milestones_hint), style = MaterialTheme.typography.bodySmall)
            }
        }
        itemsIndexed(settings.defaultMilestones, key = { i, _ -> "milestone_$i" }) { i, spec ->
            ValueRow(Formats.milestoneLabel(context, spec.label, spec.amount, spec.unit), null, Modifier) {
                dialog = SettingsDialog.DefaultMilestone(i, spec)
            }
        }
        item(key = "milestone_buttons") {
            Row(Modifier.padding(horizontal = 8.dp)) {
                TextButton(onClick = { dialog = SettingsDialog.DefaultMilestone(null, null) }, modifier = Modifier.at("milestone_add")) {
                    Text(stringResource(R.string.milestone_add))
                }
                TextButton(onClick = { viewModel.resetDefaultMilestones() }, modifier = Modifier.at("milestones_reset")) {
                    Text(stringResource(R.string.settings_reset_milestones))
                }
            }
        }

        card("settings_notifications", R.string.settings_notifications)
        item(key = "permission_notifications") {
            ValueRow(stringResource(R.string.permission_notifications),
                stringResource(if (notificationsOn) R.string.permission_granted else R.string.permission_notifications_why),
                Modifier.at("permission_notifications")) {
                if (!notificationsOn) askNotifications.launch(Manifest.permission.POST_NOTIFICATIONS)
            }
        }
        item(key = "permission_alarms") {
            ValueRow(stringResource(R.string.permission_alarms),
                stringResource(if (alarmsOn) R.string.permission_granted else R.string.permission_alarms_why),
                Modifier.at("permission_alarms")) {
                if (!alarmsOn) openSystem(context, Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, Uri.parse("package:${context.packageName}")))
            }
        }
        item(key = "notification_style") {
            ChoiceRow(stringResource(R.string.settings_notification_style), NotificationStyle.entries, settings.notificationStyle,
                { stringResource(styleLabel(it)) }, { viewModel.setNotificationStyle(it) }, Modifier.at("notification_style"))
        }
        item(key = "system_channels") {
            ValueRow(stringResource(R.string.settings_system_channels), stringResource(R.string.settings_system_channels_hint),
                Modifier.at("system_channels")) {
                openSystem(context, Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName))
            }
        }
        item(key = "snooze") {
            ChoiceRow(stringResource(R.string.settings_snooze), listOf(10, 15, 30, 60, 120), settings.snoozeMinutes,
                { Formats.duration(context, it) }, { viewModel.setSnooze(it) }, Modifier.at("snooze"))
        }
        item(key = "follow_up") {
            SwitchRow(stringResource(R.string.settings_follow_up), stringResource(R.string.settings_follow_up_hint),
                settings.followUpEnabled, { viewModel.setFollowUpEnabled(it) }, Modifier.at("follow_up"))
        }
        if (settings.followUpEnabled) item(key = "follow_up_every") {
            ChoiceRow(stringResource(R.string.settings_follow_up_every), listOf(60, 120, 180, 240, 360), settings.followUpMinutes,
                { Formats.duration(context, it) }, { viewModel.setFollowUp(it) }, Modifier.at("follow_up_every"))
        }
        item(key = "late_start") {
            ValueRow(stringResource(R.string.settings_late_start),
                Formats.timeOfDay(context, settings.lateReminderStartMinutes), Modifier.at("late_start")) {
                dialog = SettingsDialog.Time("late", settings.lateReminderStartMinutes)
            }
        }
        item(key = "notification_window") {
            val w = settings.notificationWindow
            ValueRow(stringResource(R.string.settings_window),
                stringResource(R.string.settings_window_range, Formats.timeOfDay(context, w.startMinutes), Formats.timeOfDay(context, w.endMinutes)),
                Modifier.at("notification_window")) {
                dialog = SettingsDialog.Time("window_start", w.startMinutes)
            }
        }

        card("settings_categories", R.string.settings_categories)
        itemsIndexed(categories, key = { _, c -> "category_${c.id}" }) { _, c ->
            Row(Modifier.fillMaxWidth().clickable { dialog = SettingsDialog.Category(c) }.padding(start = 16.dp),
                verticalAlignment = Alignment.CenterVertically) {
                ColorDot(Color(c.color), sizeDp = 14)
                Spacer(Modifier.width(12.dp))
                Text(c.name, Modifier.weight(1f), style = MaterialTheme.typography.bodyLarge)
                IconButton(onClick = { viewModel.deleteCategory(c.id) }) {
                    Icon(Icons.Default.Delete, contentDescription = stringResource(R.string.action_delete))
                }
            }
        }
        item(key = "category_new") {
            TextButton(onClick = { dialog = SettingsDialog.Category(null) },
                modifier = Modifier.padding(horizontal = 8.dp).at("category_new")) {
                Text(stringResource(R.string.category_new))
            }
        }

        card("settings_data", R.string.settings_data)
        item(key = "backup_sync") {
            ValueRow(stringResource(R.string.settings_backup_sync), stringResource(R.string.settings_backup_sync_hint),
                Modifier.at("backup_sync"), actions.onOpenSync)
        }
        item(key = "trash") {
            ValueRow(stringResource(R.string.trash_title), stringResource(R.string.trash_info), Modifier.at("trash"), actions.onOpenTrash)
        }

        card("update_section", R.string.update_section)
        item(key = "update_check") {
            Box(Modifier.padding(horizontal = 16.dp).at("update_check").at("update_news")) {
                UpdateCard(update, viewModel.getInstalledLot(), viewModel::checkUpdate, viewModel::downloadUpdate,
                    viewModel::installUpdate, { viewModel.showUpdateNews() })
            }
        }
        item(key = "share_details") {
            SwitchRow(stringResource(R.string.settings_share_details), null,
                settings.shareDetails, { viewModel.setShareDetails(it) }, Modifier.at("share_details"))
        }

        card("beta_section", R.string.beta_section)
        item(key = "beta_code") {
            Box(Modifier.padding(horizontal = 16.dp).at("beta_code").at("beta_on")) {
                BetaCard(settings.betaOn, settings.betaCode, codeResult, checkingCode,
                    { viewModel.submitBetaCode(it) }, { viewModel.setBetaOn(it) }, { viewModel.removeBetaCode() })
            }
        }

        card("settings_expert", R.string.settings_expert)
        item(key = "expert_mode") {
            SwitchRow(stringResource(R.string.settings_expert_mode), stringResource(R.string.settings_expert_mode_hint),
                settings.expertMode, { viewModel.setExpertMode(it) }, Modifier.at("expert_mode"))
        }

        card("settings_about", R.string.settings_about)
        item(key = "onboarding") {
            ValueRow(stringResource(R.string.settings_onboarding), stringResource(R.string.settings_onboarding_hint),
                Modifier.at("onboarding")) {
                viewModel.restartOnboarding()
                actions.onRestartOnboarding()
            }
        }
        item(key = "version") {
            val left = SECRET_TAPS - taps
            val hint = if (taps in 1 until SECRET_TAPS) pluralStringResource(R.plurals.settings_secret_taps, left, left) else null
            ValueRow(stringResource(R.string.settings_version), listOfNotNull(version, hint).joinToString(" · "), Modifier.at("version")) {
                taps++
                if (taps >= SECRET_TAPS) {
                    taps = 0
                    viewModel.showUpdateNews()
                }
            }
        }
        item(key = "end") { Spacer(Modifier.height(24.dp)) }
    }

    when (val d = dialog) {
        null -> Unit
        SettingsDialog.DeviceName -> DeviceNameDialog(settings.deviceName, { viewModel.setDeviceName(it) }) { dialog = null }
        is SettingsDialog.Time -> TimePickerDialog(
            initialMinutes = d.minutes,
            onPick = { m ->
                when (d.which) {
                    "default" -> viewModel.setDefaultTime(m)
                    "eve" -> viewModel.setEveTime(m)
                    "late" -> viewModel.setLateStart(m)
                    // The window takes two picks: its start, then its end.
                    "window_start" -> {
                        windowStart = m
                        dialog = SettingsDialog.Time("window_end", settings.notificationWindow.endMinutes)
                    }
                    "window_end" -> viewModel.setNotificationWindow(windowStart, m)
                }
            },
            onDismiss = { if (dialog == d) dialog = null },
        )
        SettingsDialog.Birthday -> BirthdayDialog(
            initialDay = settings.birthdayDay,
            initialMonth = settings.birthdayMonth,
            initialName = settings.birthdayName,
            onSave = { day, month, name -> viewModel.setBirthday(day, month, name) },
            onErase = { viewModel.setBirthday(0, 0, "") },
            onPreview = actions.onPreviewBirthdayGift,
            onDismiss = { dialog = null },
        )
        is SettingsDialog.Category -> CategoryDialog(
            title = stringResource(if (d.category == null) R.string.category_new else R.string.category_edit),
            onConfirm = { name, color -> viewModel.saveCategory(d.category?.id, name, color) },
            onDismiss = { dialog = null },
            initialName = d.category?.name ?: "",
            initialColor = d.category?.color ?: 0xFF9B8AE0,
        )
        is SettingsDialog.DefaultMilestone -> MilestoneDialog(
            title = stringResource(if (d.spec == null) R.string.milestone_new else R.string.milestone_edit),
            initial = d.spec,
            onSave = { viewModel.saveDefaultMilestone(d.index, it) },
            onDelete = d.index?.let { i -> { viewModel.deleteDefaultMilestone(i) } },
            onDismiss = { dialog = null },
        )
    }
}

private fun openSystem(context: Context, intent: Intent) {
    runCatching { context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }
}

@Composable
private fun DeviceNameDialog(initial: String, onSave: (String) -> Unit, onDismiss: () -> Unit) {
    var name by remember { mutableStateOf(initial) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.settings_device_name)) },
        text = {
            OutlinedTextField(name, { name = it }, singleLine = true, keyboardOptions = sentenceKeyboard,
                modifier = Modifier.fillMaxWidth())
        },
        confirmButton = { TextButton(onClick = { onSave(name); onDismiss() }) { Text(stringResource(R.string.action_save)) } },
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.action_cancel)) } },
    )
}

/** A setting opened by a tap: title and its current value or hint. */
@Composable
private fun ValueRow(title: String, value: String?, modifier: Modifier, onClick: () -> Unit) {
    Column(modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 16.dp, vertical = 10.dp)) {
        Text(title, style = MaterialTheme.typography.bodyLarge)
        if (!value.isNullOrBlank()) Text(value, style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}
