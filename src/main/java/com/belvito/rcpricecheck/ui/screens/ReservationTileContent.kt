/*
 * Renders, with Jetpack Compose, the body of a reservation tile and of an add-on price-drop card.
 * ReservationTileContent emits its pills straight into the caller's layout, in a fixed order: sail
 * date, cabin, guarantee, fare-refused tag, onboard credit, balance, check-in and itinerary. Each
 * pill appears only when its source value is present, or positive for money amounts. AddOnCard
 * builds a column that compares paid and current price, then shows savings, a rebook button that
 * hands the result to openAddOnRebook, and optional history and schedule sections. The caller owns
 * the schedule's expanded flag, while the history toggle is state kept inside each card.
 */
package com.belvito.rcpricecheck.ui.screens

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import com.belvito.rcpricecheck.data.api.Reservation
import com.belvito.rcpricecheck.data.export.formatMoney
import com.belvito.rcpricecheck.data.model.AddOnSchedule
import com.belvito.rcpricecheck.data.model.CheckInStatus
import com.belvito.rcpricecheck.data.model.PriceCheckResult
import com.belvito.rcpricecheck.ui.theme.rcColors
import com.belvito.rcpricecheck.ui.viewmodel.CabinDashboardSummary
import com.belvito.rcpricecheck.util.localizedDate
import com.belvito.rcpricecheck.util.parseBookingDate
import java.text.DateFormat

// Pills shown on a reservation tile.
@Composable
internal fun ReservationTileContent(
	r: Reservation,
	summary: CabinDashboardSummary?,
	obcAmount: Double?,
	status: CheckInStatus?,
	royalEnabled: Boolean,
	displayCurrency: String?,
) {
	// Sail date, formatted in the device's locale.
	// Falls back to the raw string if parsing fails.
	r.sailDate?.let { raw ->
		val parsed = parseBookingDate(raw)
		// A date that fails to parse still shows a pill, just unformatted, so a sail date is never
		// silently dropped.
		val display = parsed?.localizedDate(DateFormat.LONG) ?: raw
		Pill(display)
	}

	// Cabin + category code side by side
	r.stateroomNumber?.let { cabin ->
		// Prefer the first guest's category code, falling back to the
		// reservation's top-level one.
		val guest = r.guests?.firstOrNull()
		val categoryCode = guest?.stateroomCategoryCode ?: r.stateroomCategoryCode
		// For example, cabin 1234 with code XB reads "Cabin 1234 · XB", and with no code at either
		// level it reads just "Cabin 1234".
		Pill("Cabin $cabin" + if (categoryCode != null) " · $categoryCode" else "")
	}

	// Guarantee tag — a guaranteed cabin that hasn't been assigned yet (stateroom == "GTY").
	if (r.stateroomNumber.equals("GTY", ignoreCase = true)) {
		// This check runs independently of the cabin pill, so a GTY reservation shows both "Cabin
		// GTY" and this tag. The nullable equals returns false for a null stateroom.
		Pill(
			"Guarantee",
			MaterialTheme.colorScheme.tertiaryContainer,
			MaterialTheme.colorScheme.onTertiaryContainer,
		)
	}

	// Only surface the FCC/fare-refused date once one has actually been detected.
	summary?.fareRefusedSince?.let { since ->
		FareRefusedTag(if (royalEnabled) "Royal Caribbean" else "Celebrity", since)
	}
	// takeIf turns zero and negative amounts into null, so a 0.0 credit shows no pill, the same as
	// a missing one.
	val onboardCredit = obcAmount?.takeIf { it > 0 }
	if (onboardCredit != null) {
		Pill(
			"${formatMoney(displayCurrency, onboardCredit, 0)} OBC",
			MaterialTheme.colorScheme.primaryContainer,
			MaterialTheme.colorScheme.onPrimaryContainer,
		)
	}
	// The same positive-only rule applies here, so a fully paid booking with balance 0 shows no
	// balance pill.
	val balance = r.balanceDueAmount?.takeIf { it > 0 }
	if (balance != null) {
		Pill(
			"Balance ${formatMoney(displayCurrency, balance, 0)}",
			MaterialTheme.colorScheme.errorContainer,
			MaterialTheme.colorScheme.onErrorContainer,
		)
	}

	CheckInPill(status)

	// Comparing with true treats a missing summary or a null flag as "no itinerary".
	if (summary?.itineraryAvailable == true) {
		Pill(
			"Itinerary",
			MaterialTheme.colorScheme.secondaryContainer,
			MaterialTheme.colorScheme.onSecondaryContainer,
		)
	}
}

// Content of an add-on price-drop card: header, paid and current price, savings,
// the rebook button, an optional price history and the expandable schedule.
@Composable
internal fun AddOnCard(
	result: PriceCheckResult,
	hasSchedule: Boolean,
	context: Context,
	priceHistory: List<*>,
	expanded: MutableState<Boolean>,
	schedule: AddOnSchedule?,
) {
	Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
		AddOnCardHeader(
			result.productName,
			result.passengerName,
			rcColors.onGoodContainer,
			rcColors.onGoodContainer.copy(alpha = 0.7f),
			hasSchedule,
			expanded.value,
			remember { { expanded.value = !expanded.value } },
			4.dp,
		)
		Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
			Column {
				Text(
					text = "Paid",
					color = rcColors.onGoodContainer.copy(alpha = 0.7f),
					style = MaterialTheme.typography.labelSmall,
				)
				Text(
					text = if (result.isPerNight) {
						// %.2f rounds to two places using the device's default locale, so 12.5 in
						// USD reads "12.50 USD/night", with the decimal separator following the
						// locale.
						String.format("%.2f %s/night", result.paidPrice, result.currency)
					} else {
						String.format("%.2f %s", result.paidPrice, result.currency)
					},
					color = rcColors.onGoodContainer,
					textDecoration = TextDecoration.LineThrough,
					style = MaterialTheme.typography.bodyMedium,
				)
			}
			Column(horizontalAlignment = Alignment.End) {
				Text(
					text = "Now",
					color = rcColors.onGoodContainer.copy(alpha = 0.7f),
					style = MaterialTheme.typography.labelSmall,
				)
				Text(
					text = if (result.isPerNight) {
						String.format("%.2f %s/night", result.currentPrice, result.currency)
					} else {
						String.format("%.2f %s", result.currentPrice, result.currency)
					},
					color = rcColors.onGoodContainer,
					style = MaterialTheme.typography.titleSmall,
				)
			}
		}
		// The long form needs both the per-night flag and a known night count. For savings 10,
		// total 70 and 7 nights it reads "Save 10.00 USD/night (70.00 USD total over 7 nights)".
		// Without nights it falls back to the plain total-style text.
		Text(
			text = if (result.isPerNight && result.nights != null) {
				String.format(
					"Save %.2f %s/night (%.2f %s total over %d nights)",
					result.savings,
					result.currency,
					result.totalSavings,
					result.currency,
					result.nights,
				)
			} else {
				String.format("Save %.2f %s", result.savings, result.currency)
			},
			color = rcColors.onGoodContainer,
			style = MaterialTheme.typography.labelLarge,
		)
		result.promoTitle?.let { promo ->
			Text(
				text = "Promo: $promo",
				color = rcColors.onGoodContainer.copy(alpha = 0.8f),
				style = MaterialTheme.typography.labelSmall,
			)
		}
		// The note is added alongside the button, not instead of it, so non-owners can still open
		// the rebook page.
		if (!result.isOwner) {
			Text(
				text = "Booked by another guest \u2014 ask them to cancel & rebook.",
				color = rcColors.onGoodContainer,
				style = MaterialTheme.typography.labelSmall,
			)
		}
		Spacer(Modifier.height(4.dp))
		Button(
			onClick = remember(context, result) { { openAddOnRebook(context, result) } },
			modifier = Modifier.fillMaxWidth(),
			colors = ButtonDefaults.buttonColors(
				containerColor = rcColors.good,
				contentColor = rcColors.onGood,
			),
		) {
			Text("Rebook")
		}
		// The history toggle is only worth showing with at least two data points.
		if (priceHistory.size >= 2) {
			// Because this state is remembered inside the if, it is discarded whenever history
			// drops below two points, and the toggle returns to hidden when it reappears.
			val showHistory = remember { mutableStateOf(false) }
			TextButton(
				onClick = remember { { showHistory.value = !showHistory.value } },
				contentPadding = PaddingValues(0.dp),
			) {
				Text(if (showHistory.value) "Hide price history" else "Show price history")
			}
			if (showHistory.value) {
				PriceHistoryChart(priceHistory, null, result.currency, null)
			}
		}
		// When hasSchedule is false, no expandable section is composed even if expanded is true.
		if (hasSchedule) {
			AnimatedVisibility(visible = expanded.value) {
				AddOnScheduleDetails(schedule)
			}
		}
	}
}

// Opens the add-on's order on the line's site, where it can be cancelled and booked again at
// today's price.
internal fun openAddOnRebook(context: Context, result: PriceCheckResult) =
	context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(result.cancelUrl)))
