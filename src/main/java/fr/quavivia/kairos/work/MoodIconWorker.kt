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
import fr.quavivia.kairos.domain.IconTrigger
import fr.quavivia.kairos.launcher.LauncherIcons

/**
 * The hourly mood-icon re-check, running only while Kairos is backgrounded.
 *
 * Best-effort: any failure is logged and the worker still reports success.
 */
@HiltWorker
class MoodIconWorker @AssistedInject constructor(
    @Assisted context: Context,
    @Assisted params: WorkerParameters,
    private val icons: LauncherIcons,
    private val logger: AppLogger,
) : CoroutineWorker(context, params) {

    override suspend fun doWork(): Result {
        // Never touch components while the app is in the foreground.
        val inForeground =
            ProcessLifecycleOwner.get().lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)
        // STARTED and RESUMED both count as foreground; this hour's check is then skipped, not
        // deferred.
        if (inForeground) return Result.success()

        try {
            icons.apply(IconTrigger.HOURLY)
        } catch (t: Throwable) {
            // A failed icon swap is only logged; the worker still reports success.
            logger.error("Icon", "Mood icon check failed", t)
        }
        // Success means WorkManager neither retries nor backs off; the next hourly run tries
        // again.
        return Result.success()
    }
}
