/*
 * Navigates to the export route with a preselect query argument made of "rc" or "ce", a colon and
 * the reservation id. For example, isRC true with id "A1" yields export_cruises?preselect=rc%3AA1
 * after URI encoding.
 */
package com.belvito.rcpricecheck.navigation

import android.net.Uri
import androidx.navigation.NavHostController

/**
 * Opens the export screen with the given booking preselected.
 */
class ExportBookingAction(
    private val controller: NavHostController,
    private val isRC: Boolean,
    private val reservationId: String,
) : Function0<Unit> {
    override fun invoke() {
        val preselect: String = (if (isRC) "rc" else "ce") + ":" + reservationId
        val route: String = if (preselect.isEmpty()) {
            "export_cruises"
        } else {
            "export_cruises?preselect=" + Uri.encode(preselect)
        }
        controller.navigate(route)
    }
}
