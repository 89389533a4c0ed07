package app.legacy

import android.content.Context
import android.os.Environment
import java.io.File

/** The vault folder that older versions kept on shared external storage. */
object LegacyPathProvider {
    @JvmStatic
    fun getPath(context: Context): String =
        File(Environment.getExternalStorageDirectory(), ".${context.packageName}").absolutePath
}
