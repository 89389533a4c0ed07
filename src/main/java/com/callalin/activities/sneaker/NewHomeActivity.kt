/*
 * Records a launch with OnboardingManager on each onCreate, then composes the home under a
 * Material theme and a Koin Android context. HomeScaffold owns one NavController shared by the
 * bottom bar and the NavHost. The bar highlights the tab whose route matches the current
 * back-stack entry and switches tabs with saved and restored state. The NavHost starts at Albums
 * and maps each Screen route to its composable, passing it the same controller.
 */
package com.callalin.activities.sneaker

import album.ui.AlbumScreen
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import app.helper.OnboardingManager
import app.helper.ThemeHelper
import app.function.FunctionScreen
import app.navigation.Screen
import app.settings.SettingsScreen
import org.koin.androidx.compose.KoinAndroidContext
import app.recyclebin.RecycleBinScreen
import app.security.BreakInAlertSettingsScreen
import app.security.BreakInAttemptViewerScreen
import app.security.FaceDownLockSettingsScreen
import app.security.WatchTowerScreen

/** The home: a bottom bar over Albums, WatchTower and Functions, and a NavHost over every route. */
class NewHomeActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This runs on every onCreate, so recreating the activity after a rotation calls it again.
        OnboardingManager.recordLaunch(applicationContext)
        setContent {
            MaterialTheme(colorScheme = if (ThemeHelper.isDarkTheme()) darkColorScheme() else lightColorScheme()) {
                // KoinAndroidContext supplies the Koin context to the composables inside
                // HomeScaffold.
                KoinAndroidContext { HomeScaffold() }
            }
        }
    }
}

/**
 * The order of this list is the order of the items in the bar.
 */
private val bottomTabs = listOf(Screen.Albums, Screen.WatchTower, Screen.Functions)

@Composable
private fun HomeScaffold() {
    val navController = rememberNavController()
    // Observed as state, so the bar recomposes and moves its highlight whenever navigation changes
    // the current entry.
    val backStack by navController.currentBackStackEntryAsState()
    Scaffold(
        bottomBar = {
            NavigationBar {
                bottomTabs.forEach { screen ->
                    NavigationBarItem(
                        selected = backStack?.destination?.route == screen.route,
                        onClick = {
                            navController.navigate(screen.route) {
                                // Pops back to the graph's start destination, Albums, and saves
                                // the popped screens' state, so switching tabs never stacks one
                                // tab on top of another.
                                popUpTo(navController.graph.findStartDestination().id) { saveState = true }
                                // Re-tapping the current tab does not push a second copy of it.
                                launchSingleTop = true
                                // Returning to a tab brings back the back stack and state saved
                                // for it.
                                restoreState = true
                            }
                        },
                        icon = { Icon(screen.icon, contentDescription = null) },
                        label = { Text(stringResource(screen.titleRes)) },
                    )
                }
            }
        },
    ) { padding ->
        NavHost(navController, startDestination = Screen.Albums.route, modifier = Modifier.padding(padding)) {
            composable(Screen.Albums.route) { AlbumScreen(navController = navController) }
            // Routes without a tab can only be reached by navigate calls from screens that receive
            // this navController.
            composable(Screen.SettingsDetail.route) { SettingsScreen(navController) }
            composable(Screen.WatchTower.route) { WatchTowerScreen(navController) }
            composable(Screen.Functions.route) { FunctionScreen(navController) }
            composable(Screen.RecycleBin.route) { RecycleBinScreen(navController) }
            composable(Screen.FaceDownLockSettings.route) { FaceDownLockSettingsScreen(navController) }
            composable(Screen.BreakInAlertSettings.route) { BreakInAlertSettingsScreen(navController) }
            // This route declares navArguments. imagePath is read from the entry's arguments and
            // is null when absent.
            composable(Screen.BreakInAttemptViewer.route, Screen.BreakInAttemptViewer.navArguments) { entry ->
                BreakInAttemptViewerScreen(navController, entry.arguments?.getString("imagePath"))
            }
        }
    }
}
