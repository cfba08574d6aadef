package fr.quavivia.kairos.data.repo

import android.content.Context
import androidx.room.withTransaction
import dagger.hilt.android.qualifiers.ApplicationContext
import fr.quavivia.kairos.data.db.KairosDatabase
import fr.quavivia.kairos.data.db.TemplateDao
import fr.quavivia.kairos.data.db.TemplateEntity
import fr.quavivia.kairos.data.db.TemplateEquipmentEntity
import fr.quavivia.kairos.data.db.TemplateMilestoneEntity
import fr.quavivia.kairos.data.db.TemplateTaskEntity
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class TemplateRepository @Inject constructor(
    @ApplicationContext private val context: Context,
    private val db: KairosDatabase,
    private val templateDao: TemplateDao,
    private val tracker: ChangeTracker,
) {

    /** Seeds the default templates when the template table is empty. */
    suspend fun seedDefaultsIfEmpty() {
        // Any existing template skips seeding entirely, so defaults the user deleted are not
        // restored while others remain.
        if (templateDao.count() > 0) return
        // Read once, so every seeded row shares the same timestamp and device id.
        val meta = tracker.meta()
        // One transaction, so a failure leaves no partial seed behind that the count check would
        // later mistake for a finished one.
        db.withTransaction {
            for (def in DefaultTemplates.all) {
                val templateId = ChangeTracker.newId()
                templateDao.upsert(
                    listOf(
                        TemplateEntity(
                            templateId, context.getString(def.name), context.getString(def.description), def.key,
                            meta.now, meta.deviceId,
                        ),
                    ),
                )
                // Task sort order runs across all milestones of the template.
                var sort = 0
                for (m in def.milestones) {
                    val milestoneId = ChangeTracker.newId()
                    templateDao.upsertMilestones(
                        listOf(
                            TemplateMilestoneEntity(
                                milestoneId, templateId, "", m.amount, m.unit.name, null, meta.now, meta.deviceId,
                            ),
                        ),
                    )
                    // For example, milestones with 2 and 3 tasks give task sort values 0–4.
                    templateDao.upsertTasks(
                        m.tasks.map { t ->
                            TemplateTaskEntity(
                                ChangeTracker.newId(), templateId, milestoneId,
                                context.getString(t.title), "", t.priority, sort++, meta.now, meta.deviceId,
                            )
                        },
                    )
                }
                // Equipment sort restarts at 0 for each template, following the list order of its
                // definition.
                templateDao.upsertEquipment(
                    def.equipment.mapIndexed { i, e ->
                        TemplateEquipmentEntity(
                            ChangeTracker.newId(), templateId, context.getString(e.name), e.quantity, "",
                            i, meta.now, meta.deviceId,
                        )
                    },
                )
            }
        }
    }

}
