package fr.quavivia.kairos.data.repo

import fr.quavivia.kairos.data.db.ChangeLogDao
import fr.quavivia.kairos.data.db.ChangeLogEntity
import fr.quavivia.kairos.data.settings.SettingsRepository
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * Traçage des modifications : journal des changements (étiquetage de provenance)
 * et notification des données modifiées.
 */
@Singleton
class ChangeTracker @Inject constructor(
    private val settings: SettingsRepository,
    private val changeLogDao: ChangeLogDao,
) {
    companion object {
        /** Taille de l'historique du journal. */
        const val HISTORY_SIZE = 1000

        fun newId(): String = UUID.randomUUID().toString()
    }

    /**
     * With no replay and 16 spare slots, tryEmit never suspends. A change is dropped once a
     * collector lags 16 behind, and collectors miss what came before they subscribed.
     */
    private val _changes = MutableSharedFlow<DataChange>(extraBufferCapacity = 16)
    val changes: SharedFlow<DataChange> = _changes.asSharedFlow()

    /** Méta-données d'un lot de modifications : horodatage + identifiant d'appareil. */
    suspend fun meta(): ChangeMeta = ChangeMeta(System.currentTimeMillis(), settings.deviceId())

    /**
     * Enregistre une entrée de journal ; l'étiquette est tronquée à 120 caractères.
     * L'horodatage et l'identifiant d'appareil proviennent de [meta].
     */
    suspend fun record(meta: ChangeMeta, type: String, id: String, action: String, label: String) {
        // Name is read per entry rather than carried in meta, so entries of one batch may show
        // different names.
        val name = settings.current().deviceName
        // The fresh random id makes every call insert a new row.
        changeLogDao.upsert(
            listOf(
                ChangeLogEntity(
                    id = UUID.randomUUID().toString(),
                    timestamp = meta.now,
                    deviceId = meta.deviceId,
                    deviceName = name,
                    entityType = type,
                    entityId = id,
                    action = action,
                    label = label.take(120),
                ),
            ),
        )
    }

    /**
     * Signale une modification locale : marque les données locales « modifiées » et notifie
     * les observateurs.
     */
    suspend fun changed(kind: DataChange = DataChange.EVENTS) {
        // Set first so the dirty state holds even when the emit below is dropped.
        settings.markDataDirty()
        _changes.tryEmit(kind)
    }

    /** Notifie sans marquer les données modifiées. */
    fun notifyOnly(kind: DataChange) {
        _changes.tryEmit(kind)
    }
}
