package fr.quavivia.kairos.ui.event

import android.content.Context
import android.content.Intent
import android.net.Uri

import androidx.compose.foundation.lazy.LazyItemScope

import fr.quavivia.kairos.data.db.AttachmentEntity

/**
 * Attachment open action.
 */
private class OpenAttachmentAction(
    private val scope: LazyItemScope,
    private val context: Context,
    private val attachment: AttachmentEntity,
) : () -> Unit {
    override fun invoke() {
        // Any failure, such as no app able to handle the intent, is dropped silently.
        runCatching {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.setDataAndType(
                Uri.parse(attachment.uri),
                attachment.mimeType.ifBlank { "*/*" },
            )
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            context.startActivity(intent)
        }
    }
}
