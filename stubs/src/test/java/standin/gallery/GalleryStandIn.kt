/*
 * STAND-IN for the device's MediaStore, which Robolectric does not have: each item inserted into
 * the images or videos collection is a file at RELATIVE_PATH/DISPLAY_NAME on external storage,
 * written through the output stream the resolver hands out and removed by delete. Test scope only.
 */
package standin.gallery

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.io.FileOutputStream

class GalleryStandIn : ContentProvider() {
    private val files = HashMap<Long, File>()

    override fun onCreate() = true

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        val dir = File(Environment.getExternalStorageDirectory(), values!!.getAsString(MediaStore.MediaColumns.RELATIVE_PATH))
        val file = File(dir.apply { mkdirs() }, values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME))
        files[files.size + 1L] = file
        val item = ContentUris.withAppendedId(uri, files.size.toLong())
        shadowOf(context!!.contentResolver).registerOutputStreamSupplier(item) { FileOutputStream(file) }
        return item
    }

    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) =
        if (files.remove(ContentUris.parseId(uri))?.delete() == true) 1 else 0

    override fun query(uri: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?) = null
    override fun getType(uri: Uri): String? = null
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 0

    companion object {
        /** Registers the gallery under MediaStore's authority. */
        fun install() {
            Robolectric.setupContentProvider(GalleryStandIn::class.java, MediaStore.AUTHORITY)
        }
    }
}
