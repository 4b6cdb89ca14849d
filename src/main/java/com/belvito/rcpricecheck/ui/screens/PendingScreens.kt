package com.belvito.rcpricecheck.ui.screens

// TEMPORARY: placeholders for the screens whose issues are still open, so that the navigation
// and MainActivity compile meanwhile. Each screen's issue deletes its placeholder here; the file
// goes with the last one.

import android.content.Context
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.IosShare
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.belvito.rcpricecheck.data.api.Reservation
import com.belvito.rcpricecheck.data.model.AddOnSchedule
import com.belvito.rcpricecheck.data.model.PriceCheckResult

@Composable
fun DashboardScreen(onShowCompare: (Reservation, Boolean) -> Unit, onAddBooking: () -> Unit, onShowSettings: () -> Unit, onShowAbout: () -> Unit) { Text("Dashboard") }

// The add-on drop card (AddOnCard, DashboardScreenLambda2.kt) that the booking detail screen draws;
// it goes when that file compiles.
@Composable
internal fun AddOnCard(result: PriceCheckResult, hasSchedule: Boolean, context: Context, priceHistory: List<*>,
    expanded: MutableState<Boolean>, schedule: AddOnSchedule?) {
    Text("${result.productName}: ${String.format("%.2f %s", result.paidPrice, result.currency)} now ${String.format("%.2f %s", result.currentPrice, result.currency)}")
}
