package com.belvito.rcpricecheck.ui.screens

// TEMPORARY: placeholders for the screens whose issues are still open, so that the navigation
// and MainActivity compile meanwhile. Each screen's issue deletes its placeholder here; the file
// goes with the last one.

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.belvito.rcpricecheck.data.api.Reservation

@Composable
fun DashboardScreen(onShowCompare: (Reservation, Boolean) -> Unit, onAddBooking: () -> Unit, onShowSettings: () -> Unit, onShowAbout: () -> Unit) { Text("Dashboard") }

@Composable
fun BookingDetailScreen(reservationId: String, isRC: Boolean, onBack: () -> Unit, onExport: () -> Unit) { Text("Booking $reservationId") }
