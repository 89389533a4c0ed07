/*
 * Defines the app's navigation destinations as a closed set of singleton screens. Each one pairs a
 * route string with a title string resource and a Material icon. Most routes are fixed.
 * BreakInAttemptViewer's route holds an imagePath placeholder, which createRoute fills with a
 * URL-encoded path and navArguments declares as a string argument.
 */
package app.navigation

import androidx.annotation.StringRes
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddAlert
import androidx.compose.material.icons.filled.Apps
import androidx.compose.material.icons.filled.CellTower
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.PhotoLibrary
import androidx.compose.material.icons.filled.ScreenRotation
import androidx.compose.material.icons.filled.Settings
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.navigation.NavType
import androidx.navigation.navArgument
import com.zenvaro.terence.sneaker.R
import java.net.URLEncoder
import java.nio.charset.StandardCharsets

/**
 * route is fixed per screen, while titleRes and icon are open so a subclass could override them.
 */
sealed class Screen(
    val route: String,
    @StringRes open val titleRes: Int,
    open val icon: ImageVector
) {
    data object Albums : Screen("albums", R.string.nav_albums, Icons.Filled.PhotoLibrary)
    data object WatchTower : Screen("watch_tower", R.string.nav_discover, Icons.Filled.CellTower)
    data object Functions : Screen("function", R.string.common_function, Icons.Filled.Apps)
    data object RecycleBin : Screen("recycle_bin", R.string.recently_deleted_title, Icons.Filled.History)
    data object SettingsDetail : Screen("settings_detail", R.string.settings, Icons.Filled.Settings)

    data object BreakInAttemptViewer : Screen("break_in_attempt_viewer/{imagePath}", R.string.break_in_attempts_title, Icons.Filled.History) {
        fun createRoute(path: String): String {
            // Encoding keeps slashes in a file path from splitting the route into extra segments;
            // for example, /a/b.jpg becomes %2Fa%2Fb.jpg.
            val encodedPath = URLEncoder.encode(path, StandardCharsets.UTF_8.toString())
            return "break_in_attempt_viewer/$encodedPath"
        }
        
        /**
         * The argument name must match the {imagePath} placeholder in route for navigation to bind
         * it.
         */
        val navArguments = listOf(
            navArgument("imagePath") { type = NavType.StringType }
        )
    }

    data object FaceDownLockSettings : Screen("face_down_settings", R.string.face_down_lock_title, Icons.Filled.ScreenRotation)
    
    data object BreakInAlertSettings : Screen("break_in_alert_settings", R.string.break_in_alert_title, Icons.Filled.AddAlert)
}
