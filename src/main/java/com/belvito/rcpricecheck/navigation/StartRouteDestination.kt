/*
 * Renders either the splash or the settings screen, chosen by which public constructor built the
 * object. Argument order (controller, route) sets classId 0 and (route, controller) sets 1, and
 * both delegate to the private constructor. When the splash finishes it navigates to route and
 * pops "splash" inclusively, so back cannot return to it.
 */
package com.belvito.rcpricecheck.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.belvito.rcpricecheck.ui.screens.SettingsScreen
import com.belvito.rcpricecheck.ui.screens.SplashScreen

/**
 * Destination content that depends on a route: the splash screen (classId 0)
 * or the settings screen (classId 1).
 */
class StartRouteDestination private constructor(
    private val classId: Byte,
    private val controller: NavHostController,
    private val route: String,
) {
    constructor(controller: NavHostController, route: String) : this(0, controller, route)

    constructor(route: String, controller: NavHostController) : this(1, controller, route)

    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        when (classId.toInt()) {
            0 -> {
                val onFinished = remember(controller, route) {
                    { controller.navigate(route) { popUpTo("splash") { inclusive = true } } }
                }
                SplashScreen(onFinished)
            }

            else -> {
                // For the "settings" route, back replaces settings with the dashboard by popping
                // settings inclusively. For any other route it only pops the back stack.
                val isSettings = route.equals("settings")
                // The trailing Unit gives the lambda a Unit result even though popBackStack
                // returns a Boolean.
                val onBack = remember(isSettings, controller) {
                    { if (isSettings) controller.navigate("dashboard") { popUpTo("settings") { inclusive = true } } else controller.popBackStack(); Unit }
                }
                SettingsScreen(onBack)
            }
        }
    }
}
