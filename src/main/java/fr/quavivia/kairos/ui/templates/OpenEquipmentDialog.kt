/*
 * Click handler that opens the equipment dialog for its item by writing that dialog into the
 * shared state.
 */
package fr.quavivia.kairos.ui.templates

import androidx.compose.runtime.MutableState
import fr.quavivia.kairos.data.db.TemplateEquipmentEntity

public class OpenEquipmentDialog(
  private val item: TemplateEquipmentEntity, private val dialog: MutableState<TemplateDialog?>,
) : () -> Unit {
  public override fun invoke() {
    dialog.value = TemplateDialog.Equipment(item)
  }
}
