package com.belvito.rcpricecheck.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument

/**
 * The app's navigation graph. It opens on the splash screen, which hands over to [startDest]
 * ("dashboard" or "settings", chosen by MainActivity).
 */
@Composable
fun AppNavigation(startDest: String) {
    val controller = rememberNavController()
    val splash = remember(controller, startDest) { StartRouteDestination(controller, startDest) }
    val settings = remember(controller, startDest) { StartRouteDestination(startDest, controller) }
    val screens = remember(controller) { List(6) { ScreenDestination(controller, it.toByte()) } }
    NavHost(controller, startDestination = "splash") {
        composable("splash") { splash(this, it) }
        composable("settings") { settings(this, it) }
        composable("dashboard") { screens[0](this, it) }
        composable(
            "export_cruises?preselect={preselect}",
            arguments = listOf(navArgument("preselect") { type = NavType.StringType; nullable = true })
        ) { screens[1](this, it) }
        composable("about") { screens[2](this, it) }
        composable("license") { screens[3](this, it) }
        composable("open_source_licenses") { screens[4](this, it) }
        composable("booking/{reservationId}/{isRC}") { screens[5](this, it) }
    }
}
