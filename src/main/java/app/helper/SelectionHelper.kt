package app.helper

import com.callalin.provider.domain.HiddenFileInfo
import java.io.File
import repository.FileRepository

/** What can be done with a hidden file: one with a local copy can be unhidden, shared, exported. */
object SelectionHelper {
    /** The file has its local copy (it is not only in the cloud). */
    @JvmStatic
    fun canHideFile(info: HiddenFileInfo): Boolean = !info.path.isNullOrEmpty() && File(info.path).exists()

    @JvmStatic
    fun isVideo(info: HiddenFileInfo): Boolean {
        if (info.type == FileRepository.TYPE_VIDEO) return true
        return MediaTypeUtil.getMimeType(info.format)?.startsWith("video/") == true
    }
}
