package fr.quavivia.kairos.work

import android.content.Context
import androidx.hilt.work.HiltWorker
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import fr.quavivia.kairos.data.log.AppLogger
import fr.quavivia.kairos.data.sync.SyncManager

/**
 * Runs one [SyncManager.sync] round. Retries on retryable failures up to [MAX_ATTEMPTS];
 * gives up there until the *next* network change triggers a fresh sync.
 */
@HiltWorker
class SyncWorker @AssistedInject constructor(
    @Assisted context: Context,
    @Assisted params: WorkerParameters,
    private val sync: SyncManager,
    private val logger: AppLogger,
) : CoroutineWorker(context, params) {

    override suspend fun doWork(): Result {
        // Work enqueued without a reason is logged by the sync as "auto".
        val reason = inputData.getString(KEY_REASON) ?: "auto"
        val report = sync.sync(reason)
        return when {
            // A report that isn't retryable ends the work as success, whatever its outcome.
            !report.retryable -> Result.success()
            // runAttemptCount starts at 0, so with MAX_ATTEMPTS 3 the third run (count 2) gives up
            // instead of retrying.
            runAttemptCount + 1 >= MAX_ATTEMPTS -> {
                logger.warn("Sync", "Giving up after $MAX_ATTEMPTS attempts until the next network change")
                // Success (not failure) so WorkManager doesn't retry: the next network change
                // starts a fresh sync.
                Result.success()
            }
            else -> Result.retry()
        }
    }

    companion object {
        const val KEY_REASON = "reason"
        const val MAX_ATTEMPTS = 3
    }
}
