package fr.quavivia.kairos.work

import android.content.Context
import androidx.hilt.work.HiltWorker
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import fr.quavivia.kairos.data.log.AppLogger
import fr.quavivia.kairos.launcher.LauncherIcons

/**
 * Bascule de l'icône du lanceur en arrière-plan, via WorkManager.
 */
@HiltWorker
class IconSwitchWorker @AssistedInject constructor(
    @Assisted context: Context,
    @Assisted params: WorkerParameters,
    private val icons: LauncherIcons,
    private val logger: AppLogger,
) : CoroutineWorker(context, params) {

    /**
     * The app counts as in use once its process lifecycle reaches STARTED.
     */
    override suspend fun doWork(): Result {
        // Bascule d'icône uniquement app en arrière-plan : si l'app est en usage, on reporte.
        val foreground = ProcessLifecycleOwner.get().lifecycle.currentState
            .isAtLeast(Lifecycle.State.STARTED)
        // Returning success means WorkManager won't retry, so the switch happens only on a later
        // run.
        if (foreground) {
            logger.info("Icon", "App in use: icon switch postponed")
            return Result.success()
        }
        // Any Throwable is caught and logged, so this worker never returns failure or retry.
        try {
            icons.applyTarget()
        } catch (t: Throwable) {
            // Échec journalisé ; le worker se termine tout de même en succès.
            logger.error("Icon", "Icon switch failed", t)
        }
        return Result.success()
    }
}
