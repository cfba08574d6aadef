/*
 * Wraps one equipment item as a (Boolean) -> Unit checkbox callback that ignores the new checked
 * value and calls togglePacked on the view model.
 */
package fr.quavivia.kairos.ui.event

import fr.quavivia.kairos.data.db.EquipmentEntity

/**
 * Equipment packed checkbox toggler.
 */
internal class EquipmentPackedListener(
    private val viewModel: EventDetailViewModel,
    private val item: EquipmentEntity,
) : (Boolean) -> Unit {
    override fun invoke(it: Boolean) {
        viewModel.togglePacked(item)
    }
}
