/*
 * Room data access for templates and their milestone, task and equipment rows. Each child table
 * links to its template through templateId. The observe queries return Flows that Room re-emits
 * whenever the table changes. The get queries are one-shot suspend reads. A non-null deletedAt
 * marks a row as soft-deleted, and most lookups skip such rows. The deletedBefore and hardDelete
 * queries remove soft-deleted rows for good.
 */
package fr.quavivia.kairos.data.db

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import kotlinx.coroutines.flow.Flow

@Dao
interface TemplateDao {

    /**
     * Inserts rows whose primary key is new and overwrites rows whose key already exists, so it
     * serves both local edits and incoming synced copies.
     */
    @Upsert suspend fun upsert(items: List<TemplateEntity>)
    @Upsert suspend fun upsertMilestones(items: List<TemplateMilestoneEntity>)
    @Upsert suspend fun upsertTasks(items: List<TemplateTaskEntity>)
    @Upsert suspend fun upsertEquipment(items: List<TemplateEquipmentEntity>)

    /**
     * Only live templates, sorted alphabetically by name.
     */
    @Query("SELECT * FROM templates WHERE deletedAt IS NULL ORDER BY name")
    fun observeActive(): Flow<List<TemplateEntity>>

    /**
     * Emits null both when the id is unknown and when that template is soft-deleted.
     */
    @Query("SELECT * FROM templates WHERE id = :id AND deletedAt IS NULL")
    fun observe(id: String): Flow<TemplateEntity?>

    /**
     * Unlike observe, this returns the row even when it is soft-deleted.
     */
    @Query("SELECT * FROM templates WHERE id = :id")
    suspend fun get(id: String): TemplateEntity?

    @Query("SELECT * FROM templates WHERE deletedAt IS NOT NULL ORDER BY deletedAt DESC")
    fun observeDeleted(): Flow<List<TemplateEntity>>

    /**
     * Child rows are returned in their stored sortOrder, while equipment is ordered by name.
     */
    @Query("SELECT * FROM template_milestones WHERE templateId = :templateId AND deletedAt IS NULL ORDER BY sortOrder")
    fun observeMilestones(templateId: String): Flow<List<TemplateMilestoneEntity>>

    @Query("SELECT * FROM template_tasks WHERE templateId = :templateId AND deletedAt IS NULL ORDER BY sortOrder")
    fun observeTasks(templateId: String): Flow<List<TemplateTaskEntity>>

    @Query("SELECT * FROM template_equipment WHERE templateId = :templateId AND deletedAt IS NULL ORDER BY name")
    fun observeEquipment(templateId: String): Flow<List<TemplateEquipmentEntity>>

    /**
     * This filters out deleted templates, but the three getAll child queries below return every
     * row, including soft-deleted ones and children of deleted templates.
     */
    @Query("SELECT * FROM templates WHERE deletedAt IS NULL")
    suspend fun getAll(): List<TemplateEntity>

    @Query("SELECT * FROM template_milestones")
    suspend fun getAllMilestones(): List<TemplateMilestoneEntity>

    @Query("SELECT * FROM template_tasks")
    suspend fun getAllTasks(): List<TemplateTaskEntity>

    @Query("SELECT * FROM template_equipment")
    suspend fun getAllEquipment(): List<TemplateEquipmentEntity>

    @Query("SELECT * FROM template_milestones WHERE templateId = :templateId AND deletedAt IS NULL ORDER BY sortOrder")
    suspend fun getMilestones(templateId: String): List<TemplateMilestoneEntity>

    @Query("SELECT * FROM template_tasks WHERE templateId = :templateId AND deletedAt IS NULL ORDER BY sortOrder")
    suspend fun getTasks(templateId: String): List<TemplateTaskEntity>

    @Query("SELECT * FROM template_equipment WHERE templateId = :templateId AND deletedAt IS NULL ORDER BY name")
    suspend fun getEquipment(templateId: String): List<TemplateEquipmentEntity>

    @Query("SELECT * FROM template_milestones WHERE id = :id")
    suspend fun getMilestone(id: String): TemplateMilestoneEntity?

    @Query("SELECT * FROM template_tasks WHERE id = :id")
    suspend fun getTask(id: String): TemplateTaskEntity?

    @Query("SELECT * FROM template_equipment WHERE id = :id")
    suspend fun getEquipmentItem(id: String): TemplateEquipmentEntity?

    @Query("SELECT COUNT(*) FROM templates WHERE deletedAt IS NULL")
    suspend fun count(): Int

    /**
     * The comparison is strict: with before = 1000, a template deleted at 999 is returned and one
     * deleted at 1000 is not.
     */
    @Query("SELECT id FROM templates WHERE deletedAt IS NOT NULL AND deletedAt < :before")
    suspend fun deletedBefore(before: Long): List<String>

    /**
     * Removes only template rows. Their children must be cleared with the three queries below.
     */
    @Query("DELETE FROM templates WHERE id IN (:ids)")
    suspend fun hardDelete(ids: List<String>)

    /**
     * Removes all children of the given templates, plus any milestone soft-deleted before the
     * cutoff under any template, so passing the ids from deletedBefore also purges stray deleted
     * milestones.
     */
    @Query("DELETE FROM template_milestones WHERE templateId IN (:ids) OR (deletedAt IS NOT NULL AND deletedAt < :before)")
    suspend fun hardDeleteMilestones(ids: List<String>, before: Long)

    @Query("DELETE FROM template_tasks WHERE templateId IN (:ids) OR (deletedAt IS NOT NULL AND deletedAt < :before)")
    suspend fun hardDeleteTasks(ids: List<String>, before: Long)

    @Query("DELETE FROM template_equipment WHERE templateId IN (:ids) OR (deletedAt IS NOT NULL AND deletedAt < :before)")
    suspend fun hardDeleteEquipment(ids: List<String>, before: Long)
}
