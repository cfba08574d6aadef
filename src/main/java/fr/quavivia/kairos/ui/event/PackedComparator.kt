package fr.quavivia.kairos.ui.event

import fr.quavivia.kairos.data.db.EquipmentEntity

import kotlin.comparisons.compareValues

/**
 * Packed items sorter.
 *
 * Items to pack first.
 */
internal class PackedComparator<T> : Comparator<EquipmentEntity> {
    /**
     * False sorts before true, so unpacked items come first.
     */
    override fun compare(a: EquipmentEntity, b: EquipmentEntity): Int = compareValues(a.packed, b.packed)
}
