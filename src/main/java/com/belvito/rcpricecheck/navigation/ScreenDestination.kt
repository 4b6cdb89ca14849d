/*
 * Renders one navigation-graph destination chosen by classId: 0 dashboard, 1 export, 2 about, 3
 * license, 4 open-source licenses, and any other value the booking detail. Each branch wraps its
 * callbacks in remember keyed on the controller. Recompositions then reuse the same
 * NavigationAction or lambda instance, so screens are not handed a new parameter each time. Back
 * callbacks use NavigationAction ids that pop the back stack, while forward callbacks use ids that
 * push a route. Only the booking branch reads arguments from the back-stack entry.
 */
package com.belvito.rcpricecheck.navigation

import android.net.Uri
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.belvito.rcpricecheck.data.api.Reservation
import com.belvito.rcpricecheck.ui.screens.AboutScreen
import com.belvito.rcpricecheck.ui.screens.BookingDetailScreen
import com.belvito.rcpricecheck.ui.screens.DashboardScreen
import com.belvito.rcpricecheck.ui.screens.ExportCruisesScreen
import com.belvito.rcpricecheck.ui.screens.LicenseScreen
import com.belvito.rcpricecheck.ui.screens.OpenSourceLicensesScreen

/**
 * Destination content of the navigation graph; [classId] selects the screen.
 */
class ScreenDestination(
    private val controller: NavHostController,
    private val classId: Byte,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        when (classId.toInt()) {
            0 -> {
                // The reservation id is encoded into a path segment and followed by the flag. For
                // example, id "R 1" with isRC true gives booking/R%201/true, which the else branch
                // reads back as reservationId and isRC.
                val onBookingClick = remember(controller) {
                    { res: Reservation, isRC: Boolean -> controller.navigate("booking/${Uri.encode(res.reservationId)}/$isRC") }
                }
                // Ids 1, 2 and 3 of NavigationAction push settings, about and export_cruises.
                val onSettings = remember(controller) { NavigationAction(controller, 1) }
                val onAbout = remember(controller) { NavigationAction(controller, 2) }
                val onExport = remember(controller) { NavigationAction(controller, 3) }
                DashboardScreen(onBookingClick, onSettings, onAbout, onExport)
            }
            1 -> {
                // Id 5 pops, returning to whatever screen pushed the export destination.
                val onBack = remember(controller) { NavigationAction(controller, 5) }
                ExportCruisesScreen(onBack)
            }
            2 -> {
                val onBack = remember(controller) { NavigationAction(controller, 6) }
                // Ids 7 and 8 push the license and open_source_licenses routes, while 6 pops back.
                val onLicense = remember(controller) { NavigationAction(controller, 7) }
                val onOpenSourceLicenses = remember(controller) { NavigationAction(controller, 8) }
                AboutScreen(onBack, onLicense, onOpenSourceLicenses)
            }
            3 -> {
                val onBack = remember(controller) { NavigationAction(controller, 0) }
                LicenseScreen(onBack)
            }
            4 -> {
                // Id 9 matches no listed case, so NavigationAction's else branch pops the back
                // stack.
                val onBack = remember(controller) { NavigationAction(controller, 9) }
                OpenSourceLicensesScreen(onBack)
            }
            else -> {
                // With no reservationId argument this branch draws nothing.
                val reservationId = entry.arguments?.getString("reservationId")
                if (reservationId != null) {
                    // Only "true" and "false" are accepted; anything else keeps the default.
                    val isRC = entry.arguments?.getString("isRC")?.toBooleanStrictOrNull() ?: true
                    val onBack = remember(controller) { NavigationAction(controller, 4) }
                    // Also keyed on isRC and reservationId, so an entry with different values gets
                    // a fresh action rather than one holding the old id.
                    val onExport = remember(controller, isRC, reservationId) {
                        ExportBookingAction(controller, isRC, reservationId)
                    }
                    BookingDetailScreen(reservationId, isRC, onBack, onExport)
                }
            }
        }
    }
}
