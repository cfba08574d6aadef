/*
 * Builds the app's root screen: a navigation shell, the route graph with its screens, and the
 * dialogs and overlays that sit above them. The view model supplies the root state, a pending
 * launch action and the update state. An effect turns each launch action into navigation or into a
 * dialog flag once the data is loaded. The width class decides between a rail and a bottom bar,
 * and whether the home route splits into list and detail panes. In that split, `selectedId` is
 * shared between `openEvent` and the detail pane. Every tab switch goes through
 * `navigateTopLevel`.
 */
package fr.quavivia.kairos.ui

import android.net.Uri
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.LibraryBooks
import androidx.compose.material.icons.outlined.CloudSync
import androidx.compose.material.icons.outlined.Event
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationRail
import androidx.compose.material3.NavigationRailItem
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.VerticalDivider
import androidx.compose.material3.windowsizeclass.WindowSizeClass
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavDestination.Companion.hierarchy
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import fr.quavivia.kairos.R
import fr.quavivia.kairos.ui.components.EmptyState
import fr.quavivia.kairos.ui.event.DayJScreen
import fr.quavivia.kairos.ui.event.EventDetailActions
import fr.quavivia.kairos.ui.event.EventDetailScreen
import fr.quavivia.kairos.ui.event.EventEditScreen
import fr.quavivia.kairos.ui.home.HomeScreen
import fr.quavivia.kairos.ui.mascot.BirthdayGift
import fr.quavivia.kairos.ui.onboarding.OnboardingResult
import fr.quavivia.kairos.ui.onboarding.OnboardingScreen
import fr.quavivia.kairos.ui.settings.SettingsActions
import fr.quavivia.kairos.ui.settings.SettingsScreen
import fr.quavivia.kairos.ui.settings.ThemeGalleryScreen
import fr.quavivia.kairos.ui.settings.UpdateNewsDialog
import fr.quavivia.kairos.ui.settings.currentAppLanguage
import fr.quavivia.kairos.ui.settings.search.KairosSettingsSearch
import fr.quavivia.kairos.ui.sync.SyncScreen
import fr.quavivia.kairos.ui.templates.TemplateEditScreen
import fr.quavivia.kairos.ui.templates.TemplatesScreen
import fr.quavivia.kairos.ui.trash.TrashScreen

/**
 * The routes must equal the `composable` route strings below exactly, because the shell decides
 * whether to show the bars by comparing strings. The list order is the order of the items in both
 * the rail and the bottom bar.
 */
private val topLevels = listOf(
    TopLevel("home", R.string.nav_events, Icons.Outlined.Event),
    TopLevel("templates", R.string.nav_templates, Icons.AutoMirrored.Outlined.LibraryBooks),
    TopLevel("sync", R.string.nav_sync, Icons.Outlined.CloudSync),
    TopLevel("settings", R.string.nav_settings, Icons.Outlined.Settings),
)

/**
 * Top-level Kairos UI.
 *
 * Responsive shell:
 * - compact → bottom NavigationBar, single-pane navigation.
 * - medium/expanded → NavigationRail; expanded also shows list/detail panes.
 */
@Composable
fun KairosRoot(windowSize: WindowSizeClass, mainViewModel: MainViewModel) {
    // Each flow is collected only while the lifecycle is at least STARTED. `rootState.loaded`
    // gates the launch actions and all the overlays below.
    val navController = rememberNavController()
    val rootState by mainViewModel.state.collectAsStateWithLifecycle()
    val action by mainViewModel.launchAction.collectAsStateWithLifecycle()
    val update by mainViewModel.update.collectAsStateWithLifecycle()

    // Expanded always implies `useRail`. A medium width gets a rail with single-pane content, and
    // compact gets the bottom bar.
    val expanded = windowSize.widthSizeClass == WindowWidthSizeClass.Expanded
    val useRail = windowSize.widthSizeClass != WindowWidthSizeClass.Compact

    // The destination route is the pattern string, such as "event/{eventId}?addTask={addTask}",
    // not the filled path. `topLevelSelected` is therefore true only on the four tab routes, and
    // false before the graph is set. This hides the bars on detail, edit, trash and other pushed
    // screens.
    val backStack by navController.currentBackStackEntryAsState()
    val currentRoute = backStack?.destination?.route
    val topLevelSelected = topLevels.any { it.route == currentRoute }
    // The selection survives configuration changes. It is read only when expanded, so after
    // shrinking the window it stays saved but is not passed on.
    var selectedId by rememberSaveable { mutableStateOf<String?>(null) }
    // Holds the event id offered by a widget quick add; a non-null value shows the choice dialog
    // at the end.
    var widgetChoice by rememberSaveable { mutableStateOf<String?>(null) }
    // Starts true in each new saved state, so the seasonal intro appears on a fresh start but not
    // after a rotation once dismissed.
    var showIntro by rememberSaveable { mutableStateOf(true) }
    // Forces the onboarding to show again even when the settings say it is done.
    var showOnboarding by rememberSaveable { mutableStateOf(false) }
    // Holds a shared file until the user confirms or cancels the import dialog.
    var pendingImport by rememberSaveable { mutableStateOf<Uri?>(null) }
    // Birthday gift preview requested from the settings.
    var previewGift by rememberSaveable { mutableStateOf(false) }
    // Used outside composition by the import toast and by the onboarding's language handling.
    val context = LocalContext.current

    // Expanded: select the event in the detail pane; otherwise (or when adding
    // a task) open its own screen.
    fun openEvent(id: String, addTask: Boolean = false) {
        if (expanded && !addTask) {
            selectedId = id
            navController.navigateTopLevel("home")
        } else {
            navController.navigate(Routes.event(id, addTask))
        }
    }

    // One when(action) handles every launch source; the action is consumed
    // only once the data is loaded.
    LaunchedEffect(action, rootState.loaded) {
        // No pending action means there is nothing to do.
        val a = action ?: return@LaunchedEffect
        if (!rootState.loaded) return@LaunchedEffect
        // The action is cleared before it is dispatched, so a later recomposition does not replay
        // it.
        mainViewModel.consumeLaunchAction()
        when (a) {
            // With no arguments, `Routes.edit()` opens the editor for a new event.
            LaunchAction.NewEvent -> navController.navigate(Routes.edit())
            is LaunchAction.OpenEvent -> openEvent(a.eventId)
            // Widget « Prochain » : ouvre l'événement suivant.
            LaunchAction.OpenNextEvent -> mainViewModel.resolveNextEvent { id ->
                if (id != null) openEvent(id)
            }
            is LaunchAction.WidgetAdd ->
                if (a.eventId == null) navController.navigate(Routes.edit()) else widgetChoice = a.eventId
            is LaunchAction.ImportFile -> pendingImport = a.uri
            // Both the sync and the update actions switch tabs with saved state rather than
            // pushing a route.
            LaunchAction.OpenSync -> navController.navigateTopLevel("sync")
            // This only raises the news flag; the dialog itself still waits for the intro and the
            // onboarding conditions further down.
            LaunchAction.ShowUpdate -> {
                navController.navigateTopLevel("settings")
                mainViewModel.showUpdateNews(true)
            }
        }
    }

    // Runs on first composition and again whenever loading finishes or the onboarding flag
    // changes.
    LaunchedEffect(rootState.loaded, rootState.settings.onboardingDone) {
        mainViewModel.onResume()
    }

    // The settings entry carries a badge when an update is available.
    val updateIcon: @Composable (TopLevel) -> Unit = { item ->
        if (item.route == "settings" && update.badge) {
            // Only the badged icon gets a content description. The other icons pass null, since
            // the label text already names them.
            BadgedBox(badge = { Badge() }) {
                Icon(item.icon, stringResource(R.string.update_badge))
            }
        } else {
            Icon(item.icon, contentDescription = null)
        }
    }

    // Rail beside the content on wider screens, bottom bar under it on compact
    // ones; both only on top-level routes. The theme's background covers the window's.
    Row(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) {
        // The rail sits left of the content column in the same Row, and only on tab routes of
        // non-compact widths.
        if (useRail && topLevelSelected) {
            NavigationRail {
                topLevels.forEach { item ->
                    val selected = backStack?.destination?.hierarchy?.any { it.route == item.route } == true
                    NavigationRailItem(
                        selected = selected,
                        onClick = { navController.navigateTopLevel(item.route) },
                        icon = { updateIcon(item) },
                        label = { Text(stringResource(item.label)) },
                    )
                }
            }
        }

        // The column takes the width left after the rail. Inside it, the Box takes the height left
        // after the bottom bar.
        Column(modifier = Modifier.weight(1f)) {
            Box(modifier = Modifier.weight(1f)) {
                // "home" is also what `findStartDestination` yields in `navigateTopLevel`, so
                // every tab switch pops back to it.
                NavHost(
                    navController = navController,
                    startDestination = "home",
                ) {
                    composable("home") {
                        // Phone: one pane. Expanded: list on the left, detail
                        // of the selected event on the right.
                        val homeContent: @Composable (Modifier) -> Unit = { modifier ->
                            Box(modifier) {
                                // The arguments are positional, so their order must match the
                                // HomeScreen parameter list. The selected id is passed only when
                                // expanded, so the single-pane list gets null even if a saved
                                // selection exists.
                                HomeScreen(
                                    { openEvent(it) },
                                    { navController.navigate(Routes.dayJ(it)) },
                                    { navController.navigate(Routes.edit()) },
                                    { navController.navigate("trash") },
                                    if (expanded) selectedId else null,
                                    update,
                                    { mainViewModel.downloadUpdate() },
                                    { mainViewModel.showUpdateNews(true) },
                                )
                            }
                        }
                        if (expanded) {
                            Row(Modifier.fillMaxSize()) {
                                // The list keeps a fixed 420 dp width, and the detail Box takes
                                // all the remaining width.
                                homeContent(Modifier.width(420.dp).fillMaxHeight())
                                VerticalDivider()
                                Box(Modifier.weight(1f).fillMaxHeight()) {
                                    // A local copy lets the delegated var be smart-cast to
                                    // non-null.
                                    val sel = selectedId
                                    if (sel == null) {
                                        Box(Modifier.fillMaxSize(), Alignment.Center) {
                                            EmptyState(
                                                title = stringResource(R.string.pane_select_title),
                                                message = stringResource(R.string.pane_select_message),
                                                illustration = {
                                                    BreathingRings(Modifier.size(96.dp))
                                                },
                                            )
                                        }
                                    } else {
                                        // The pane has no back action. Deleting clears the
                                        // selection, which brings back the empty state. Opening
                                        // another event goes through `openEvent`, which in this
                                        // layout just swaps the selection.
                                        EventDetailScreen(
                                            eventId = sel,
                                            actions = detailActions(
                                                navController,
                                                back = null,
                                                onDeleted = { selectedId = null },
                                                openEvent = { openEvent(it) },
                                            ),
                                        )
                                    }
                                }
                            }
                        } else {
                            homeContent(Modifier.fillMaxSize())
                        }
                    }

                    composable(
                        "event/{eventId}?addTask={addTask}",
                        arguments = listOf(
                            navArgument("eventId") { type = NavType.StringType },
                            navArgument("addTask") {
                                type = NavType.BoolType
                                defaultValue = false
                            },
                        ),
                    ) { entry ->
                        val id = entry.arguments?.getString("eventId") ?: return@composable
                        // `getBoolean` returns a primitive, so the fallback applies only when the
                        // whole argument bundle is null.
                        val addTask = entry.arguments?.getBoolean("addTask") ?: false
                        EventDetailScreen(
                            eventId = id,
                            showAddTaskSheet = addTask,
                            actions = detailActions(
                                navController,
                                back = { navController.popBackStack() },
                                onDeleted = { navController.popBackStack() },
                                openEvent = { otherId ->
                                    navController.navigate(Routes.event(otherId)) { popUpTo("home") }
                                },
                            ),
                        )
                    }

                    // Both arguments default to "". For example, `Routes.edit()` gives an empty
                    // `eventId`, so `editing` is false, and a save then opens the new event.
                    composable(
                        "edit?eventId={eventId}&templateId={templateId}",
                        arguments = listOf(
                            navArgument("eventId") { type = NavType.StringType; defaultValue = "" },
                            navArgument("templateId") { type = NavType.StringType; defaultValue = "" },
                        ),
                    ) { entry ->
                        val editing = !entry.arguments?.getString("eventId").isNullOrBlank()
                        EventEditScreen(
                            onBack = { navController.popBackStack() },
                            onSaved = { savedId ->
                                navController.popBackStack()
                                if (!editing) openEvent(savedId)
                            },
                        )
                    }

                    // A missing id is passed on as an empty string rather than stopping the entry.
                    composable(
                        "dayj/{eventId}",
                        arguments = listOf(navArgument("eventId") { type = NavType.StringType }),
                    ) { entry ->
                        DayJScreen(
                            eventId = entry.arguments?.getString("eventId").orEmpty(),
                            onBack = { navController.popBackStack() },
                        )
                    }

                    // Trash is pushed above whichever screen opened it and returns there on back.
                    composable("trash") {
                        TrashScreen(onBack = { navController.popBackStack() })
                    }

                    // Both callbacks push routes above the templates tab, so back returns to the
                    // list.
                    composable("templates") {
                        TemplatesScreen(
                            onEditTemplate = { navController.navigate(Routes.template(it)) },
                            onNewFromTemplate = { tplId ->
                                navController.navigate(Routes.edit(templateId = tplId))
                            },
                        )
                    }

                    composable(
                        "template/{templateId}",
                        arguments = listOf(navArgument("templateId") { type = NavType.StringType }),
                    ) {
                        // The edit screen is given no template id here; its route argument is
                        // declared only in the pattern above. Creating an event pushes the editor
                        // above this screen.
                        TemplateEditScreen(
                            onBack = { navController.popBackStack() },
                            onCreateEvent = { tplId ->
                                navController.navigate(Routes.edit(templateId = tplId))
                            },
                        )
                    }

                    composable("sync") {
                        SyncScreen()
                    }

                    // Sync switches tabs, while trash, themes and search are pushed above
                    // settings. The onboarding and gift entries only set local flags, which the
                    // overlays below read.
                    composable("settings") {
                        SettingsScreen(
                            actions = SettingsActions(
                                onOpenSync = { navController.navigateTopLevel("sync") },
                                onOpenTrash = { navController.navigate("trash") },
                                onOpenThemes = { navController.navigate("themes") },
                                onRestartOnboarding = { showOnboarding = true },
                                onPreviewBirthdayGift = { previewGift = true },
                                onOpenSearch = { navController.navigate("settings_search") },
                            ),
                        )
                    }

                    // Each action pops the search first, so a follow-up navigation starts from
                    // settings and back does not return to the search.
                    composable("settings_search") {
                        KairosSettingsSearch(
                            onBack = { navController.popBackStack() },
                            onOpenSettings = { navController.popBackStack() },
                            onOpenSync = { navController.popBackStack(); navController.navigateTopLevel("sync") },
                            onOpenTrash = { navController.popBackStack(); navController.navigate("trash") },
                        )
                    }

                    // The preview is forwarded straight to the view model as a method reference.
                    composable("themes") {
                        ThemeGalleryScreen(
                            onBack = { navController.popBackStack() },
                            onPreview = mainViewModel::previewSeason,
                        )
                    }
                }
            }

            // The bottom bar is placed under the content in the Column, and only on compact widths
            // and tab routes.
            if (!useRail && topLevelSelected) {
                NavigationBar {
                    topLevels.forEach { item ->
                        NavigationBarItem(
                            selected = backStack?.destination?.hierarchy?.any { it.route == item.route } == true,
                            onClick = { navController.navigateTopLevel(item.route) },
                            icon = { updateIcon(item) },
                            label = { Text(stringResource(item.label)) },
                        )
                    }
                }
            }
        }
    }

    // Widget quick add on an event: add a task to it, or create a new event.
    widgetChoice?.let { id ->
        AlertDialog(
            onDismissRequest = { widgetChoice = null },
            title = { Text(stringResource(R.string.widget_add_title)) },
            text = { Text(stringResource(R.string.widget_add_message)) },
            confirmButton = {
                TextButton(onClick = {
                    widgetChoice = null
                    openEvent(id, addTask = true)
                }) { Text(stringResource(R.string.widget_add_task)) }
            },
            dismissButton = {
                TextButton(onClick = {
                    widgetChoice = null
                    navController.navigate(Routes.edit())
                }) { Text(stringResource(R.string.widget_add_event)) }
            },
        )
    }

    // Cancel and dismiss simply drop the Uri. Confirm drops it before importing, so the dialog
    // closes at once while the import runs.
    pendingImport?.let { uri ->
        AlertDialog(
            onDismissRequest = { pendingImport = null },
            title = { Text(stringResource(R.string.import_title)) },
            text = { Text(stringResource(R.string.import_shared_message)) },
            confirmButton = {
                TextButton(onClick = {
                    pendingImport = null
                    mainViewModel.importFile(uri) { report ->
                        Toast.makeText(
                            context,
                            if (report.ok) context.getString(R.string.import_done, report.events)
                            else report.message,
                            Toast.LENGTH_LONG,
                        ).show()
                    }
                }) { Text(stringResource(R.string.import_merge)) }
            },
            dismissButton = {
                TextButton(onClick = { pendingImport = null }) {
                    Text(stringResource(R.string.action_cancel))
                }
            },
        )
    }

    // Onboarding on first launch, or when replayed from the settings.
    if (rootState.loaded && (showOnboarding || !rootState.settings.onboardingDone)) {
        // The current language and an applier built from the same context let the onboarding
        // change the app language.
        val language = currentAppLanguage(context)
        OnboardingScreen(language, ApplyAppLanguageFunction(context), onFinished = { result ->
            showOnboarding = false
            when (result) {
                // Each result leads to at most one navigation; "Done" leaves the current screen as
                // it is.
                OnboardingResult.OpenSync -> navController.navigateTopLevel("sync")
                is OnboardingResult.CreateEvent ->
                    navController.navigate(Routes.edit(templateId = result.templateId))
                OnboardingResult.Done -> Unit
            }
        })
    }

    // Seasonal intro, shown until dismissed.
    if (showIntro && rootState.loaded) {
        // Requires loaded data, so the intro never appears over the unloaded state.
        SeasonalIntro(
            onFinished = { showIntro = false },
        )
    }

    // Update news, held back while the intro or the onboarding is showing.
    if (update.showNews && !showIntro && rootState.settings.onboardingDone && !showOnboarding) {
        // For example, with `showNews` true and the intro still up, nothing shows until the intro
        // finishes. Both buttons lower the flag, and update also starts the download.
        UpdateNewsDialog(
            ui = update,
            onUpdate = {
                mainViewModel.showUpdateNews(false)
                mainViewModel.downloadUpdate()
            },
            onClose = { mainViewModel.showUpdateNews(false) },
        )
    }

    // Birthday gift when due (after intro and onboarding), or as a preview
    // from the settings.
    val onboardingDone = rootState.settings.onboardingDone && !showOnboarding
    // A preview skips every condition. A due gift also needs the intro dismissed and the
    // onboarding done.
    if (previewGift || (rootState.birthdayGiftDue && !showIntro && onboardingDone)) {
        BirthdayGift(
            name = rootState.settings.birthdayName,
            onClose = {
                // A preview is only closed; a real gift is marked as opened.
                if (previewGift) previewGift = false
                else mainViewModel.birthdayGiftOpened()
            },
        )
    }
}

/**
 * Builds the detail callbacks shared by the pane and the full-screen route. Edit, day J and
 * template always push routes; back, deletion and opening another event differ by host.
 */
private fun detailActions(
    navController: NavHostController,
    back: (() -> Unit)?,
    onDeleted: () -> Unit,
    openEvent: (String) -> Unit,
) = EventDetailActions(
    onBack = back,
    onEdit = { id -> navController.navigate(Routes.edit(eventId = id)) },
    onOpenDayJ = { id -> navController.navigate(Routes.dayJ(id)) },
    onOpenEvent = openEvent,
    onDeleted = onDeleted,
    onOpenTemplate = { id -> navController.navigate(Routes.template(id)) },
)

// Navigates to a top-level destination, saving and restoring each tab's state.
fun NavHostController.navigateTopLevel(route: String) {
    // Popping to the start destination keeps at most home plus one tab on the stack.
    // `launchSingleTop` stops a tap on the current tab from stacking a copy, and `restoreState`
    // brings back what `saveState` stored for that tab.
    navigate(route) {
        popUpTo(graph.findStartDestination().id) { saveState = true }
        launchSingleTop = true
        restoreState = true
    }
}
