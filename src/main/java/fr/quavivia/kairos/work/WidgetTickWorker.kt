package fr.quavivia.kairos.work

import android.content.Context
import androidx.hilt.work.HiltWorker
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import fr.quavivia.kairos.widget.KairosWidget

/**
 * The widget's tick. Refreshes the widgets ([KairosWidget.refresh]) and then schedules the
 * next tick through [WorkScheduler.scheduleWidgetTick], forming a self-chaining one-shot.
 */
@HiltWorker
class WidgetTickWorker @AssistedInject constructor(
    @Assisted context: Context,
    @Assisted params: WorkerParameters,
    private val work: WorkScheduler,
) : CoroutineWorker(context, params) {

    override suspend fun doWork(): Result {
        KairosWidget.refresh(applicationContext)
        // Keep the chain alive.
        work.scheduleWidgetTick()
        return Result.success()
    }
}
