/*
 * Stand-in for the phone's storage documents provider (authority com.android.externalstorage.documents), the
 * provider behind the system folder picker (ACTION_OPEN_DOCUMENT_TREE). It does the work on a folder of this
 * machine: the shared storage Robolectric gives (Environment.getExternalStorageDirectory()), with the real provider's
 * document ids ("primary:" and the path below it). It answers only the DocumentsContract calls that DocumentFile and
 * SafStore make: the document and children queries (id, display name, MIME type, flags, last modified), creating a
 * document or a folder and deleting one (ContentResolver.call), opening a file for reading and for writing ("wt").
 * A plain ContentProvider: Robolectric calls the pre-Android-O query form, which DocumentsProvider refuses.
 */
package stubs

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.ParcelFileDescriptor
import android.provider.DocumentsContract
import android.provider.DocumentsContract.Document
import java.io.File
import java.net.URLConnection

class StorageDocumentsStub : ContentProvider() {
    private val root: File get() = Environment.getExternalStorageDirectory()

    private fun file(uri: Uri) = File(root, DocumentsContract.getDocumentId(uri).substringAfter(':'))

    private fun id(file: File) = "primary:" + file.relativeTo(root).path

    override fun onCreate() = true

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor {
        val columns = projection ?: arrayOf(Document.COLUMN_DOCUMENT_ID, Document.COLUMN_DISPLAY_NAME)
        val cursor = MatrixCursor(columns)
        val file = file(uri)
        val files = if (uri.pathSegments.last() == "children") file.listFiles().orEmpty().toList() else listOf(file)
        files.filter { it.exists() }.forEach { f ->
            cursor.addRow(columns.map { column ->
                when (column) {
                    Document.COLUMN_DOCUMENT_ID -> id(f)
                    Document.COLUMN_DISPLAY_NAME -> f.name
                    Document.COLUMN_MIME_TYPE ->
                        if (f.isDirectory) Document.MIME_TYPE_DIR
                        else URLConnection.guessContentTypeFromName(f.name) ?: "application/octet-stream"
                    Document.COLUMN_FLAGS -> Document.FLAG_SUPPORTS_DELETE or
                        if (f.isDirectory) Document.FLAG_DIR_SUPPORTS_CREATE else Document.FLAG_SUPPORTS_WRITE
                    Document.COLUMN_LAST_MODIFIED -> f.lastModified()
                    else -> null
                }
            })
        }
        return cursor
    }

    /**
     * DocumentsContract.createDocument and deleteDocument, as android-all 15 sends them: its hidden METHOD_CREATE_DOCUMENT
     * and METHOD_DELETE_DOCUMENT, the document's (or the parent's) URI under its hidden EXTRA_URI, "uri".
     */
    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
        val uri = extras?.getParcelable(URI, Uri::class.java) ?: return super.call(method, arg, extras)
        return when (method) {
            "android:createDocument" -> {
                val made = File(file(uri), extras.getString(Document.COLUMN_DISPLAY_NAME)!!)
                val dir = extras.getString(Document.COLUMN_MIME_TYPE) == Document.MIME_TYPE_DIR
                check(if (dir) made.mkdir() else made.createNewFile()) { "Cannot create $made" }
                Bundle().apply { putParcelable(URI, DocumentsContract.buildDocumentUriUsingTree(uri, id(made))) }
            }
            "android:deleteDocument" -> {
                check(file(uri).deleteRecursively()) { "Cannot delete $uri" }
                null
            }
            else -> super.call(method, arg, extras)
        }
    }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode))

    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0

    companion object {
        const val AUTHORITY = "com.android.externalstorage.documents"
        private const val URI = "uri"
    }
}
