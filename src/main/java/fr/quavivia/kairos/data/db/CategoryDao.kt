package fr.quavivia.kairos.data.db

import kotlinx.coroutines.flow.Flow

interface CategoryDao {
    suspend fun upsert(items: List<CategoryEntity>)

    fun observeActive(): Flow<List<CategoryEntity>>

    /**
     * Returns null when no category has this id.
     */
    suspend fun get(id: String): CategoryEntity?

    suspend fun getAll(): List<CategoryEntity>

    suspend fun count(): Int

    suspend fun purgeDeletedBefore(before: Long)
}
