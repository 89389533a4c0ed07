package app.helper

import com.callalin.provider.domain.HiddenFileInfo
import media.FileTypes

/** What may be done with a picked hidden file. */
object SelectionHelper {
    /** A video by its stored type (2) or, for records without one, by its format. */
    @JvmStatic
    fun isVideo(file: HiddenFileInfo): Boolean =
        file.type == 2 || file.format?.lowercase()?.removePrefix(".") in FileTypes.videoExtensions
}
