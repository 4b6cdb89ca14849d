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

@Composable
fun SettingsScreen(onBack: () -> Unit) { Text("Settings") }

@Composable
fun AboutScreen(onBack: () -> Unit, onLicense: () -> Unit, onOpenSourceLicenses: () -> Unit) { Text("About") }

@Composable
fun LicenseScreen(onBack: () -> Unit) { Text("License") }

@Composable
fun OpenSourceLicensesScreen(onBack: () -> Unit) { Text("Open-source licenses") }

@Composable
fun ExportCruisesScreen(onBack: () -> Unit) { Text("Export cruises") }

// Pieces the booking detail screen draws through classes of other open issues: the shared labels
// and icons and the About notices (ComposableSingletonsLicenseScreenLambda0.kt, AboutScreenLambda.kt)
// and the add-on drop card (AddOnCard, DashboardScreenLambda2.kt). Each goes when its file compiles.

class ComposableSingletonsLicenseScreenLambda0(private val classId: Byte) {
    @Composable
    operator fun invoke() {
        when (classId.toInt()) {
            1 -> Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
            2 -> Icon(Icons.Default.IosShare, contentDescription = "Export this cruise")
            3 -> Text("Start the price chart over?")
            4 -> Text("Paid fare")
            6 -> Text("Some prices didn't load")
            else -> Text("Check deferred")
        }
    }
}

internal class AboutScreenLambda(private val action: () -> Unit, private val classId: Byte) {
    @Composable
    operator fun invoke() { OutlinedButton(onClick = action) { Text("Your add-ons say All Included — OK") } }
}

@Composable
internal fun AddOnCard(result: PriceCheckResult, hasSchedule: Boolean, context: Context, priceHistory: List<*>,
    expanded: MutableState<Boolean>, schedule: AddOnSchedule?) {
    Text("${result.productName}: ${String.format("%.2f %s", result.paidPrice, result.currency)} now ${String.format("%.2f %s", result.currentPrice, result.currency)}")
}
