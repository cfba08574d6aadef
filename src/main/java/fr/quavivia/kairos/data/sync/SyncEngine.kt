package fr.quavivia.kairos.data.sync

import fr.quavivia.kairos.data.db.BudgetItemEntity
import fr.quavivia.kairos.data.db.CategoryEntity
import fr.quavivia.kairos.data.db.EquipmentEntity
import fr.quavivia.kairos.data.db.EventEntity
import fr.quavivia.kairos.data.db.MilestoneEntity
import fr.quavivia.kairos.data.db.Syncable
import fr.quavivia.kairos.data.db.TaskEntity
import fr.quavivia.kairos.data.db.TemplateEntity
import fr.quavivia.kairos.data.db.TemplateEquipmentEntity
import fr.quavivia.kairos.data.db.TemplateMilestoneEntity
import fr.quavivia.kairos.data.db.TemplateTaskEntity
import fr.quavivia.kairos.data.repo.ChangeTracker
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject

/**
 * Orchestrateur pur de la fusion de synchronisation.
 *
 * Applique [SyncMerger] sur chaque table, collecte les conflits réels, et produit :
 *  - le fichier fusionné (à pousser) ;
 *  - le bundle à injecter localement (contenu manquant *et* mises à jour distantes) ;
 *  - la base de fusion à persister.
 *
 * Source de vérité du fingerprint : la représentation JSON **des champs métier**
 * (horodatages exclus).
 */
object SyncEngine {

    private val json: Json = BundleCodec.json

    /** Fingerprint = JSON des champs métier, sans les horodatages. */
    fun <T> fingerprint(serializer: KSerializer<T>, item: T): String {
        val obj = json.encodeToJsonElement(serializer, item).jsonObject
        // Map minus drops only these two keys, so any other differing field makes the fingerprints
        // differ and can raise a conflict.
        return JsonObject(obj - setOf("updatedAt", "updatedBy")).toString()
    }

    /**
     * Fusionne [local] et [remote] contre la [base] précédente.
     *
     * @param base base de fusion ([id → updatedAt]), table par table.
     * @param now horloge pour la purge des tombstones et l'horodatage des bundles produits.
     * @param deviceName nom du device local (étiquette des conflits).
     */
    fun merge(
        local: KairosBundle,
        remote: KairosBundle,
        base: Map<String, Map<String, Long>>,
        now: Long,
        deviceName: String,
    ): EngineResult {
        val conflicts = mutableListOf<ConflictRecord>()
        val newBase = mutableMapOf<String, Map<String, Long>>()

        fun <T : Syncable> run(
            table: String,
            serializer: KSerializer<T>,
            l: List<T>,
            r: List<T>,
            label: (T) -> String,
        ): MergeOutcome<T> {
            // A table missing from base yields an empty map, so every id present on both sides
            // counts as changed locally and is settled by fingerprint.
            val b = base[table].orEmpty()
            val out = SyncMerger.merge(l, r, b, { fingerprint(serializer, it) }, now)
            // Each table's base is replaced wholesale by the merger's result, never combined with
            // the previous one.
            newBase[table] = out.newBase
            for ((lo, re) in out.conflicts) {
                // The label falls back to the remote record's when the local one is blank; the
                // remote device name comes from the remote bundle, the local one from the caller.
                conflicts += ConflictRecord(
                    type = table,
                    id = lo.id,
                    label = label(lo).ifBlank { label(re) },
                    localJson = json.encodeToString(serializer, lo),
                    remoteJson = json.encodeToString(serializer, re),
                    localUpdatedAt = lo.updatedAt,
                    remoteUpdatedAt = re.updatedAt,
                    localDevice = deviceName,
                    remoteDevice = remote.deviceName,
                )
            }
            return out
        }

        // These table keys must match those built in restoreBase, or base lookups miss and every
        // shared record is treated as locally changed.
        val cats = run("category", CategoryEntity.serializer(), local.categories, remote.categories) { it.name }
        val events = run("event", EventEntity.serializer(), local.events, remote.events) { it.name }
        val miles = run("milestone", MilestoneEntity.serializer(), local.milestones, remote.milestones) { it.label }
        val tasks = run("task", TaskEntity.serializer(), local.tasks, remote.tasks) { it.title }
        val equip = run("equipment", EquipmentEntity.serializer(), local.equipment, remote.equipment) { it.name }
        val tpls = run("template", TemplateEntity.serializer(), local.templates, remote.templates) { it.name }
        val tMiles = run("template_milestone", TemplateMilestoneEntity.serializer(), local.templateMilestones, remote.templateMilestones) { it.label }
        val tTasks = run("template_task", TemplateTaskEntity.serializer(), local.templateTasks, remote.templateTasks) { it.title }
        val tEquip = run("template_equipment", TemplateEquipmentEntity.serializer(), local.templateEquipment, remote.templateEquipment) { it.name }
        val budget = run("budget", BudgetItemEntity.serializer(), local.budget, remote.budget) { it.label }

        // Historique : dédupliqué par id, trié récent-d'abord, plafonné à 1000 entrées.
        val history = (local.history + remote.history)
            .distinctBy { it.id }
            .sortedByDescending { it.timestamp }
            .take(ChangeTracker.HISTORY_SIZE)

        // local.history is concatenated first, so distinctBy keeps the local copy of a duplicated
        // id; these ids are also kept out of the history to inject.
        val localIds = local.history.map { it.id }.toSet()

        // The bundle to push carries the local device identity along with the merged content.
        val merged = KairosBundle(
            exportedAt = now,
            deviceId = local.deviceId,
            deviceName = local.deviceName,
            categories = cats.merged,
            events = events.merged,
            milestones = miles.merged,
            tasks = tasks.merged,
            equipment = equip.merged,
            templates = tpls.merged,
            templateMilestones = tMiles.merged,
            templateTasks = tTasks.merged,
            templateEquipment = tEquip.merged,
            budget = budget.merged,
            history = history,
        )

        // The bundle to inject carries the remote device identity but is stamped with now, not the
        // remote export time.
        val toApply = KairosBundle(
            exportedAt = now,
            deviceId = remote.deviceId,
            deviceName = remote.deviceName,
            categories = cats.toApply,
            events = events.toApply,
            milestones = miles.toApply,
            tasks = tasks.toApply,
            equipment = equip.toApply,
            templates = tpls.toApply,
            templateMilestones = tMiles.toApply,
            templateTasks = tTasks.toApply,
            templateEquipment = tEquip.toApply,
            budget = budget.toApply,
            history = remote.history.filter { it.id !in localIds },
        )

        return EngineResult(merged, toApply, conflicts, newBase)
    }

    /**
     * Base de fusion reconstituée depuis le bundle distant : `updatedAt` distant de chaque
     * enregistrement, par id et par table.
     */
    private fun <T : Syncable> restoreBaseDates(list: List<T>): Map<String, Long> =
        list.associate { it.id to it.updatedAt }

    /**
     * After this base is used, any local record whose updatedAt differs from the remote one counts
     * as changed locally.
     */
    fun restoreBase(remote: KairosBundle): Map<String, Map<String, Long>> = mapOf(
        "category" to restoreBaseDates(remote.categories),
        "event" to restoreBaseDates(remote.events),
        "milestone" to restoreBaseDates(remote.milestones),
        "task" to restoreBaseDates(remote.tasks),
        "equipment" to restoreBaseDates(remote.equipment),
        "template" to restoreBaseDates(remote.templates),
        "template_milestone" to restoreBaseDates(remote.templateMilestones),
        "template_task" to restoreBaseDates(remote.templateTasks),
        "template_equipment" to restoreBaseDates(remote.templateEquipment),
        "budget" to restoreBaseDates(remote.budget),
    )

    /** Enregistrements de [r] absents de [l], ou dont le `updatedAt` est > celui de [l], par id. */
    private fun <T : Syncable> newerRecordsPick(l: List<T>, r: List<T>): List<T> {
        // On duplicate local ids, associateBy keeps the last one.
        val lById = l.associateBy { it.id }
        // The comparison is strict, so an equal updatedAt is not reinjected even if the content
        // differs; ids unknown locally are always kept.
        return r.filter { re -> lById[re.id]?.let { re.updatedAt > it.updatedAt } ?: true }
    }

    /**
     * Ne renvoie, du bundle [file], que les enregistrements absents de [local] ou dont le
     * `updatedAt` **dépasse** celui gardé localement, pour les injecter sans retraiter
     * les déjà-absorbés.
     *
     * L'historique est filtré par `id` : seules les entrées inconnues localement sont gardées.
     */
    fun newerRecords(local: KairosBundle, file: KairosBundle): KairosBundle {
        val localHistoryIds = local.history.map { it.id }.toSet()
        // copy keeps exportedAt, deviceId and deviceName from file.
        return file.copy(
            categories = newerRecordsPick(local.categories, file.categories),
            events = newerRecordsPick(local.events, file.events),
            milestones = newerRecordsPick(local.milestones, file.milestones),
            tasks = newerRecordsPick(local.tasks, file.tasks),
            equipment = newerRecordsPick(local.equipment, file.equipment),
            templates = newerRecordsPick(local.templates, file.templates),
            templateMilestones = newerRecordsPick(local.templateMilestones, file.templateMilestones),
            templateTasks = newerRecordsPick(local.templateTasks, file.templateTasks),
            templateEquipment = newerRecordsPick(local.templateEquipment, file.templateEquipment),
            budget = newerRecordsPick(local.budget, file.budget),
            history = file.history.filter { it.id !in localHistoryIds },
        )
    }
}
