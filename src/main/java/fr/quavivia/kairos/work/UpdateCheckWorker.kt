/*
 * Runs a background update check once onboarding is done. It asks the updater for an offer and,
 * when no best build comes back, logs why and stops. Otherwise it hands the offer to the updater,
 * passes the update and whether the app is in the foreground to the notifier, and logs the
 * decision it returns. Each return in the method is Result.success(), so WorkManager does not
 * retry the work.
 */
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
import fr.quavivia.kairos.data.settings.SettingsRepository
import fr.quavivia.kairos.data.update.AppUpdater
import fr.quavivia.kairos.data.update.UpdateNotifier
import fr.quavivia.kairos.domain.update.NotifyDecision

/**
 * The self-update check, in the background: look for a new build, hand it to the updater when
 * one's found, then let [UpdateNotifier] decide whether to notify, and log the outcome.
 */
@HiltWorker
class UpdateCheckWorker @AssistedInject constructor(
    @Assisted context: Context,
    @Assisted params: WorkerParameters,
    private val settings: SettingsRepository,
    private val updater: AppUpdater,
    private val notifier: UpdateNotifier,
    private val logger: AppLogger,
) : CoroutineWorker(context, params) {

    override suspend fun doWork(): Result {
        // Nothing to do before onboarding is done.
        val s = settings.current()
        if (!s.onboardingDone) return Result.success()

        // Any Throwable from lookup becomes null, so a failed lookup ends in the "site not
        // reached" log instead of failing the work.
        val offer = try { updater.lookup() } catch (e: Throwable) { null }
        val update = offer?.best
        // The log depends on the offer: an answered offer with no best build logs "nothing new",
        // and a null or unanswered offer logs "site not reached".
        if (offer == null || update == null) {
            logger.info(
                TAG,
                "Update search (background): " +
                    if (offer?.answered == true) "nothing new" else "site not reached",
            )
            return Result.success()
        }
        updater.applyFromBackground(offer)

        // STARTED or above means the process has a started activity, and this flag goes to the
        // notifier.
        val appOpen = ProcessLifecycleOwner.get().lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)
        // As an expression, this when must cover every NotifyDecision value, so a new value needs
        // a message here.
        val why = when (notifier.notify(update, appOpen)) {
            NotifyDecision.NOTIFY -> "notification sent"
            NotifyDecision.ALREADY_NOTIFIED -> "no notification: already notified for this version"
            NotifyDecision.APP_OPEN -> "no notification: app open"
            NotifyDecision.WAIT_AFTER_WINDOW -> "no notification yet: window of the news shown less than 3 hours ago"
            NotifyDecision.OUTSIDE_HOURS -> "no notification now: outside 7:00-21:00 or the notification window"
            NotifyDecision.NO_VERSION -> "no notification: no version"
        }
        // For example, a beta build with lot 42 logs "lot 42 (beta) offered, notification sent".
        logger.info(TAG, "Update search (background): lot ${update.lot}${if (update.beta) " (beta)" else ""} offered, $why")
        return Result.success()
    }

    private companion object {
        const val TAG = "Update"
    }
}
