package fr.quavivia.kairos

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.compose.material3.windowsizeclass.ExperimentalMaterial3WindowSizeClassApi
import androidx.compose.material3.windowsizeclass.calculateWindowSizeClass
import androidx.compose.runtime.getValue
import androidx.core.content.IntentCompat
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import ch.quavivia.nassync.Nas
import dagger.hilt.android.AndroidEntryPoint
import fr.quavivia.kairos.data.log.LaunchJournal
import fr.quavivia.kairos.domain.IconTrigger
import fr.quavivia.kairos.launcher.LauncherIcons
import fr.quavivia.kairos.notify.NotificationChannels
import fr.quavivia.kairos.ui.KairosRoot
import fr.quavivia.kairos.ui.LaunchAction
import fr.quavivia.kairos.ui.MainViewModel
import fr.quavivia.kairos.ui.theme.KairosTheme
import javax.inject.Inject

@AndroidEntryPoint(ComponentActivity::class)
class MainActivity : Hilt_MainActivity() {

    /** Journal « dernier lancement » — observe les ouvertures de l'app. */
    @Inject lateinit var launchJournal: LaunchJournal

    /**
     * Réapplique l'icône launcher à la mise en arrière-plan ([onStop] : APP_LEFT).
     */
    @Inject lateinit var launcherIcons: LauncherIcons

    private val viewModel: MainViewModel by viewModels()

    @OptIn(ExperimentalMaterial3WindowSizeClassApi::class)
    override fun onCreate(savedInstanceState: Bundle?) {
        // Avant super.onCreate : le splash doit être installé avant la création de la vue.
        val splash = installSplashScreen()
        super.onCreate(savedInstanceState)

        // Crée les canaux de notification.
        NotificationChannels.create(this)

        // L'écran de lancement reste affiché tant que l'état initial n'est pas chargé.
        splash.setKeepOnScreenCondition { !viewModel.state.value.loaded }

        enableEdgeToEdge()

        // On recreation after a configuration change or state restore, the original intent is not
        // replayed, so its action runs only once.
        if (savedInstanceState == null) {
            // Première création seulement : journalise l'ouverture, le hot-start passe
            // par onNewIntent.
            launchJournal.onOpened(intent)
            // Action de lancement portée par l'intent, transmise avant le rendu.
            viewModel.onLaunchAction(actionOf(intent))
        }

        setContent {
            val state by viewModel.state.collectAsStateWithLifecycle()
            val windowSize = calculateWindowSizeClass(this)
            KairosTheme(
                themeMode = state.settings.themeMode,
                season = state.season,
            ) {
                KairosRoot(windowSize = windowSize, mainViewModel = viewModel)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to the foreground, including the first one after onCreate.
        viewModel.onResume()
    }

    override fun onStop() {
        super.onStop()
        // Hors changement de configuration : réapplique l'icône launcher « départ ».
        if (!isChangingConfigurations) {
            launcherIcons.applyLater(IconTrigger.APP_LEFT)
        }
    }

    /** Tap sur notification / raccourci alors que l'activité existe déjà. */
    override fun onNewIntent(intent: Intent) {
        // super.onNewIntent does not replace getIntent(), so onCreate's intent stays the first
        // one.
        super.onNewIntent(intent)
        // Seules les ouvertures MAIN sont journalisées.
        if (Intent.ACTION_MAIN == intent.action) launchJournal.onOpened(intent)
        // Every new intent is routed, including non-MAIN ones that were not journaled. Unknown
        // actions reach the view model as null.
        viewModel.onLaunchAction(actionOf(intent))
    }

    private fun actionOf(intent: Intent?): LaunchAction? = when (intent?.action) {
        // An OPEN_EVENT intent without an event id maps to null, so no event is opened.
        ACTION_OPEN_EVENT -> intent.getStringExtra(EXTRA_EVENT_ID)?.let(LaunchAction::OpenEvent)
        ACTION_OPEN_NEXT -> LaunchAction.OpenNextEvent
        ACTION_NEW_EVENT -> LaunchAction.NewEvent
        ACTION_WIDGET_ADD ->
            LaunchAction.WidgetAdd(intent.getStringExtra("eventId"))
        ACTION_SHOW_UPDATE -> LaunchAction.ShowUpdate
        // IntentCompat handles both the typed and the deprecated getParcelableExtra across API
        // levels. A SEND intent without a stream yields null.
        Intent.ACTION_SEND -> IntentCompat.getParcelableExtra(
            intent,
            Intent.EXTRA_STREAM,
            Uri::class.java,
        )?.let(LaunchAction::ImportFile)
        // A VIEW intent without data yields null.
        Intent.ACTION_VIEW -> intent.data?.let(LaunchAction::ImportFile)
        // The NAS module's notifications open the app on the sync screen.
        else -> intent?.getStringExtra(Nas.EXTRA_OPEN)?.let { LaunchAction.OpenSync }
    }

    companion object {
        const val ACTION_OPEN_EVENT = "fr.quavivia.kairos.action.OPEN_EVENT"
        const val ACTION_OPEN_NEXT = "fr.quavivia.kairos.action.OPEN_NEXT"
        const val ACTION_NEW_EVENT = "fr.quavivia.kairos.action.NEW_EVENT"
        const val ACTION_WIDGET_ADD = "fr.quavivia.kairos.action.WIDGET_ADD"
        const val ACTION_SHOW_UPDATE = "fr.quavivia.kairos.action.SHOW_UPDATE"
        const val EXTRA_EVENT_ID = "eventId"

        // Nouvelle tâche, en réutilisant l'instance existante au sommet de la pile.
        private const val LAUNCH_FLAGS =
            Intent.FLAG_ACTIVITY_NEW_TASK or
                /**
                 * With SINGLE_TOP, an instance already on top receives onNewIntent instead of
                 * being recreated. CLEAR_TOP removes activities stacked above it.
                 */
                Intent.FLAG_ACTIVITY_CLEAR_TOP or
                Intent.FLAG_ACTIVITY_SINGLE_TOP

        /** Intent ouvrant l'événement donné. */
        fun openEventIntent(context: Context, eventId: String): Intent =
            Intent(context, MainActivity::class.java)
                .setAction(ACTION_OPEN_EVENT)
                .putExtra(EXTRA_EVENT_ID, eventId)
                .addFlags(LAUNCH_FLAGS)

        /** Intent portant l'action donnée, avec l'identifiant d'événement s'il est fourni. */
        fun actionIntent(context: Context, action: String, eventId: String? = null): Intent =
            Intent(context, MainActivity::class.java)
                .setAction(action)
                .apply { if (eventId != null) putExtra(EXTRA_EVENT_ID, eventId) }
                .addFlags(LAUNCH_FLAGS)
    }
}
