package fr.quavivia.kairos.data.repo

import android.content.Context
import androidx.room.withTransaction
import dagger.hilt.android.qualifiers.ApplicationContext
import fr.quavivia.kairos.data.db.EquipmentDao
import fr.quavivia.kairos.data.db.EventDao
import fr.quavivia.kairos.data.db.KairosDatabase
import fr.quavivia.kairos.data.db.MilestoneDao
import fr.quavivia.kairos.data.db.TaskDao
import fr.quavivia.kairos.data.db.TemplateDao
import fr.quavivia.kairos.data.db.TemplateEntity
import fr.quavivia.kairos.data.db.TemplateEquipmentEntity
import fr.quavivia.kairos.data.db.TemplateMilestoneEntity
import fr.quavivia.kairos.data.db.TemplateTaskEntity
import fr.quavivia.kairos.data.settings.MilestoneSpec
import kotlinx.coroutines.flow.Flow
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class TemplateRepository @Inject constructor(
    @ApplicationContext private val context: Context,
    private val db: KairosDatabase,
    private val templateDao: TemplateDao,
    private val eventDao: EventDao,
    private val milestoneDao: MilestoneDao,
    private val taskDao: TaskDao,
    private val equipmentDao: EquipmentDao,
    private val tracker: ChangeTracker
) {
    fun observeTemplates(): Flow<List<TemplateEntity>> = templateDao.observeActive()
    fun observeDeleted(): Flow<List<TemplateEntity>> = templateDao.observeDeleted()
    fun observeTemplate(id: String): Flow<TemplateEntity?> = templateDao.observe(id)
    fun observeMilestones(id: String): Flow<List<TemplateMilestoneEntity>> = templateDao.observeMilestones(id)
    fun observeTasks(id: String): Flow<List<TemplateTaskEntity>> = templateDao.observeTasks(id)
    fun observeEquipment(id: String): Flow<List<TemplateEquipmentEntity>> = templateDao.observeEquipment(id)

    private suspend fun done() {
        tracker.changed(DataChange.TEMPLATES)
    }

    suspend fun createTemplate(
        name: String, description: String, milestones: List<MilestoneSpec>
    ): String {
        // One meta snapshot is reused, so the template, every milestone and the change record
        // carry the same timestamp and device id.
        val m = tracker.meta()
        val template = TemplateEntity(
            ChangeTracker.newId(), name.trim(), description.trim(),
            null, m.now, m.deviceId
        )
        // The template row, its milestones and the change record commit together; if any step
        // throws, none of them is kept.
        db.withTransaction {
            templateDao.upsert(listOf(template))
            templateDao.upsertMilestones(milestones.map {
                TemplateMilestoneEntity(
                    ChangeTracker.newId(), template.id, it.label, it.amount, it.unit,
                    it.customTimeMinutes, m.now, m.deviceId
                )
            })
            tracker.record(m, "template", template.id, "create", template.name)
        }
        // Runs after the transaction, so TEMPLATES listeners are notified only once the rows are
        // committed.
        done()
        return template.id
    }

    suspend fun updateTemplate(id: String, name: String, description: String) {
        // An unknown id returns quietly, with nothing written, recorded or notified.
        val old = templateDao.get(id) ?: return
        val m = tracker.meta()
        // copy keeps every other stored field; only the name, the description and the update stamp
        // change.
        templateDao.upsert(listOf(old.copy(name = name.trim(), description = description.trim(), updatedAt = m.now, updatedByDevice = m.deviceId)))
        tracker.record(m, "template", id, "update", name)
        done()
    }

}
