/*
 * Turns a numeric id into a single NavHostController call when invoked. Ids 1, 2, 3, 7 and 8 push
 * the settings, about, export_cruises, license and open_source_licenses routes. Ids 0, 4, 5 and 6,
 * and any other value, pop the back stack.
 */
package com.belvito.rcpricecheck.navigation

import androidx.navigation.NavHostController

/**
 * Navigation action shared by several screens; [classId] selects the action.
 */
class NavigationAction(
    private val controller: NavHostController,
    private val classId: Byte,
) : Function0<Unit> {
    override fun invoke() {
        // The Byte is widened to Int before matching, so negative or unlisted ids such as 9 reach
        // the else branch and pop.
        when (classId.toInt()) {
            0 -> {
                controller.popBackStack()
            }
            1 -> {
                controller.navigate("settings")
            }
            2 -> {
                controller.navigate("about")
            }
            3 -> {
                controller.navigate("export_cruises")
            }
            4 -> {
                controller.popBackStack()
            }
            5 -> {
                controller.popBackStack()
            }
            6 -> {
                controller.popBackStack()
            }
            7 -> {
                controller.navigate("license")
            }
            8 -> {
                controller.navigate("open_source_licenses")
            }
            else -> {
                controller.popBackStack()
            }
        }
    }
}
