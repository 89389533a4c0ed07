package utils

import com.callalin.application.SneakerApplication

object ResourceUtils {

    /** The app's drawable of that name, or 0 when there is none. */
    @JvmStatic
    fun getDrawableId(name: String): Int {
        val context = SneakerApplication.getAppContext()
        return context.resources.getIdentifier(name, "drawable", context.packageName)
    }
}
