package fr.quavivia.kairos.ui.event

import androidx.compose.runtime.MutableState
import fr.quavivia.kairos.data.db.AttachmentEntity
import fr.quavivia.kairos.data.db.BudgetItemEntity

/**
 * Regroupe les actions d'export PDF, de partage, de pièces jointes et d'itinéraire, ainsi que
 * l'état du dialogue de budget.
 */
class EventExtrasController(
    val exportPdf: () -> Unit,
    val shareText: () -> Unit,
    val shareFile: () -> Unit,
    val addAttachment: () -> Unit,
    val openAttachment: (AttachmentEntity) -> Unit,
    val openRoute: (String) -> Unit,
    val budgetDialog: MutableState<BudgetItemEntity?>,
)
