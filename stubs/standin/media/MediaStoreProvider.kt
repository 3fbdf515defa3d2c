// Stand-in for the device's MediaStore provider (nothing answers MediaStore queries under Robolectric):
// indexes the files under external storage on each query. Register it with
// Robolectric.setupContentProvider(MediaStoreProvider::class.java, MediaStore.AUTHORITY).
package standin.media

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.CursorWrapper
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore.Files.FileColumns
import android.provider.MediaStore.MediaColumns
import java.io.File

class MediaStoreProvider : ContentProvider() {
    override fun onCreate() = true

    override fun query(
        uri: Uri, projection: Array<String>?, selection: String?,
        selectionArgs: Array<String>?, sortOrder: String?
    ): Cursor {
        val db = SQLiteDatabase.create(null)
        db.execSQL(
            "CREATE TABLE files (${FileColumns._ID} INTEGER PRIMARY KEY, ${MediaColumns.DATA} TEXT, " +
                "${MediaColumns.DISPLAY_NAME} TEXT, ${MediaColumns.MIME_TYPE} TEXT, " +
                "${MediaColumns.SIZE} INTEGER, ${MediaColumns.DATE_MODIFIED} INTEGER)"
        )
        Environment.getExternalStorageDirectory().walkTopDown().filter { it.isFile }.forEach { f ->
            db.insert("files", null, ContentValues().apply {
                put(MediaColumns.DATA, f.absolutePath)
                put(MediaColumns.DISPLAY_NAME, f.name)
                put(MediaColumns.MIME_TYPE, mimeOf(f))
                put(MediaColumns.SIZE, f.length())
                put(MediaColumns.DATE_MODIFIED, f.lastModified() / 1000) // seconds, as MediaStore
            })
        }
        var where = selection
        if ("images" in uri.pathSegments) {
            val images = "${MediaColumns.MIME_TYPE} LIKE 'image/%'"
            where = if (where.isNullOrEmpty()) images else "($where) AND $images"
        }
        val c = db.query("files", projection, where, selectionArgs, null, null, sortOrder)
        return object : CursorWrapper(c) { // closing the cursor closes its database
            override fun close() { super.close(); db.close() }
        }
    }

    /**
     * Only these extensions get a specific MIME type here, and every other file is octet-stream,
     * where MediaStore would report types such as text/plain.
     */
    private fun mimeOf(f: File): String = when (f.extension.lowercase()) {
        "jpg", "jpeg" -> "image/jpeg"
        "png" -> "image/png"
        "bmp" -> "image/bmp"
        "gif" -> "image/gif"
        "webp" -> "image/webp"
        "pdf" -> "application/pdf"
        else -> "application/octet-stream"
    }

    /**
     * getType, insert, delete and update do nothing here (null or 0), unlike MediaStore, which
     * reports types and adds, removes and changes rows.
     */
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?) = 0
}
