package fr.quavivia.kairos.ui.event

import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * Opens an attachment in the app the system picks for its type.
 */
fun openAttachment(context: Context, uri: String, mimeType: String) {
    // Any failure, such as no app able to handle the intent, is dropped silently.
    runCatching {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.setDataAndType(
            Uri.parse(uri),
            mimeType.ifBlank { "*/*" },
        )
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        context.startActivity(intent)
    }
}
