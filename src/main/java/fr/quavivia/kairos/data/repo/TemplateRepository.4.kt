package fr.quavivia.kairos.data.repo

import fr.quavivia.kairos.data.db.TemplateDao
import fr.quavivia.kairos.data.db.TemplateTaskEntity
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class TemplateRepository @Inject constructor(
  private val templateDao: TemplateDao,
  private val tracker: ChangeTracker,
) {
  suspend fun saveTask(id: String?, templateId: String, milestoneId: String?, title: String, note: String, priority: Int) {
    // A blank title saves and records nothing.
    if (title.isBlank()) return
    // Taken once so the saved row and the recorded change carry the same timestamp and device id.
    val m = tracker.meta()
    // A null or unknown id creates a new task under a fresh id rather than the given one.
    val existing = id?.let { templateDao.getTask(it) }
    // A new task is placed after the template's current tasks.
    val t = existing?.copy(milestoneId = milestoneId, title = title.trim(), note = note.trim(), priority = priority, modifiedAt = m.now, deviceId = m.deviceId)
      ?: TemplateTaskEntity(ChangeTracker.newId(), templateId, milestoneId, title.trim(), note.trim(), priority, templateDao.getTasks(templateId).size, m.now, m.deviceId)
    templateDao.upsertTasks(listOf(t)); tracker.record(m, "template_task", t.id, if (existing == null) "create" else "update", t.title); done()
  }
  // Soft delete: the row is kept and stamped with deletedAt.
  suspend fun deleteTask(id: String) { val e = templateDao.getTask(id) ?: return; val m = tracker.meta(); templateDao.upsertTasks(listOf(e.copy(modifiedAt = m.now, deviceId = m.deviceId, deletedAt = m.now))); tracker.record(m, "template_task", id, "delete", e.title); done() }
}
