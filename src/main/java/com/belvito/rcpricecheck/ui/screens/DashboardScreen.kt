/*
 * Builds the main price-check dashboard in Jetpack Compose. DashboardScreen collects the view
 * model's state, uses lifecycle events to trigger price and check-in refreshes and an update
 * check, and passes the state to the top bar, the body and the update dialog. BookingList splits
 * reservations into upcoming and past by check-in status, lays them out in one lazy list, and maps
 * a tapped booking id back to its Reservation. CabinPriceBadge, SavingsRibbon and CheckInPill read
 * a CabinDashboardSummary or CheckInStatus and choose labels, glyphs and colours through ordered
 * when-chains where the first matching case wins. Pill, RibbonRow, SalePriceNote and SectionLabel
 * are the small building blocks they draw with.
 */
package com.belvito.rcpricecheck.ui.screens

import android.text.format.DateFormat
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.belvito.rcpricecheck.data.api.CabinUnavailableReason
import com.belvito.rcpricecheck.data.api.Reservation
import com.belvito.rcpricecheck.data.export.formatMoney
import com.belvito.rcpricecheck.data.export.parseWallClock
import com.belvito.rcpricecheck.data.model.CheckInStatus
import com.belvito.rcpricecheck.ui.theme.LocalRcColors
import com.belvito.rcpricecheck.ui.viewmodel.CabinDashboardSummary
import com.belvito.rcpricecheck.ui.viewmodel.DashboardViewModel
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * Main screen: top bar with export / refresh / settings / about actions, brand pill-tabs
 * when both brands have bookings, and the list of booking cards. Shows the update
 * dialog on top when the view model reports an available update.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DashboardScreen(
    onShowCompare: (Reservation, Boolean) -> Unit,
    onShowSettings: () -> Unit,
    onShowAbout: () -> Unit,
    onExport: () -> Unit,
    viewModel: DashboardViewModel = viewModel(),
) {
    // Keeps the State holder itself, not just its value, so the body can be handed the holder and
    // read it there. Collection pauses while the lifecycle is below STARTED, which is the default
    // for collectAsStateWithLifecycle.
    val stateHolder = viewModel.state.collectAsStateWithLifecycle()
    // Reading through the delegate subscribes this composable, so it recomposes on every new state
    // emission.
    val state by stateHolder
    // rememberSaveable keeps the chosen brand tab across configuration changes and saved-state
    // restoration. The holder, not its value, is passed to the body so the body can both read and
    // write the selection.
    val selectedTab = rememberSaveable { mutableIntStateOf(0) }  // 0 = RC

    // Two cadences — silent price refresh on RESUME, update check on START.
    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on the lifecycle owner. If the owner changes, onDispose removes the old observer
    // before a new one is added, so each event reaches only one observer.
    DisposableEffect(lifecycleOwner) {
        // START always comes before RESUME, so bringing the app back to the foreground runs the
        // update check first and then both refreshes. A pause and resume without a stop runs only
        // the two refreshes.
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_RESUME  -> {
                    // Prices and check-in statuses are refreshed together on every resume.
                    viewModel.refreshCurrentPrices()
                    viewModel.refreshCheckInStatuses()
                }
                // Runs once per start, not once per resume, so the update check does not repeat
                // when the screen is only paused and resumed.
                Lifecycle.Event.ON_START   -> viewModel.checkForUpdateOnOpen()
                else -> Unit
            }
        }
        // A newly added observer is replayed the events up to the current state. If the owner is
        // already resumed when this first composes, the update check and both refreshes run
        // straight away.
        lifecycleOwner.lifecycle.addObserver(observer)
        // Removing the observer when the screen leaves composition stops lifecycle events from
        // calling into the view model after that point.
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }

    // Both flags are recomputed from the current state on every recomposition, so the tab row
    // appears or disappears as bookings load or clear.
    val hasRc = state.rcBookings.isNotEmpty()
    val hasCeleb = state.celebBookings.isNotEmpty()
    // Brand pill tabs only render when both brands are present.
    val showBrandTabs = hasRc && hasCeleb

    // The Scaffold passes content padding into the body lambda, so the list sits below the top
    // bar.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("RC Price Check") },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = MaterialTheme.colorScheme.background),
                actions = {
                    IconButton(onClick = onExport) {
                        ScreenPieces(10)()
                    }
                    IconButton(onClick = { viewModel.refreshCurrentPrices() }) {
                        // This button calls only refreshCurrentPrices. Check-in statuses are
                        // refreshed only by the resume observer above.
                        Icon(Icons.Filled.Refresh, contentDescription = "Refresh prices")
                    }
                    IconButton(onClick = onShowSettings) {
                        Icon(Icons.Filled.Settings, contentDescription = "Settings")
                    }
                    IconButton(onClick = onShowAbout) {
                        Icon(Icons.Filled.Info, contentDescription = "About")
                    }
                },
            )
        },
    ) { padding ->
        DashboardScreenLambda(stateHolder, viewModel::loadBookings, viewModel, showBrandTabs, selectedTab, hasCeleb, hasRc, onShowCompare)(padding)
    }

    // Update available dialog.
    state.updateInfo?.let { info ->
        DashboardRenderer(
            info,
            state.updateNotifyOnly,
            state.updateDownloadProgress,
            state.updateError,
            viewModel::onUpdateNow,
            viewModel::onOpenReleasePage,
            viewModel::onSkipUpdate,
            viewModel::onDismissUpdate,
        )()
    }
}

/**
 * Savings ribbon — full-width row with a status mark, message, and trailing CTA.
 * Green ("▼") when there's a cabin saving or add-on drops; neutral grey otherwise.
 *
 * When multiple savings are present they are joined with "·".
 */
@Composable
fun SavingsRibbon(
    summary: CabinDashboardSummary?,
    addOnDrops: Int?,
    currency: String,
) {
    // The summary may be null. Every read below uses a safe call, so a null summary falls through
    // to the default "Tap to check current prices" text with a "•" mark.
    val cabinSaving = summary?.cabinSaving
    // A null or negative add-on count is treated as zero. For example, -2 produces no add-on text
    // and does not by itself turn the ribbon green.
    val totalAddOns = (addOnDrops ?: 0).coerceAtLeast(0)
    // Either a cabin saving or at least one add-on drop on its own is enough to pick the green
    // savings branch.
    val hasSavings = cabinSaving != null || totalAddOns > 0

    if (!hasSavings) {
        // Degradation ladder for the no-savings case: the most specific reason wins.
        val paidTotal = summary?.paidTotal
        val currentMatched = summary?.todayMatchedTotal
        // Comparing with `== true` turns a null summary or a false flag into false, so each flag
        // below is a plain Boolean.
        val cabinUnavailable = summary?.likelySoldOut == true
        // noQuote is a narrower case of cabinUnavailable, which is why it is tested before it in
        // the message chain.
        val noQuote = cabinUnavailable &&
            summary?.unavailableReason == CabinUnavailableReason.SAILING_UNAVAILABLE
        val isHigher = summary?.fareIsHigher == true
        val noPriceForFareType = summary?.noPriceForFareType == true
        val comparisonUnsafe = summary?.comparisonWithheld == true
        // An unknown paid fare only prompts for input when a current price exists. Without a
        // current price it falls through to the generic tap prompt.
        val unknownPaid = summary?.paidFareUnknown == true && currentMatched != null

        // The first true branch wins. A summary that is both sold out and fareIsHigher shows "Your
        // cabin type isn't on sale right now". With paid 1200, current 1200 and no flags set, the
        // result is "At the best available price".
        val message = when {
            noQuote -> "Couldn't get a current price"
            cabinUnavailable -> "Your cabin type isn't on sale right now"
            isHigher -> "Current fare is higher than you paid"
            comparisonUnsafe -> "Fare type not confirmed yet"
            noPriceForFareType -> "No price for your fare type right now"
            // Tested before unknownPaid, so a manually entered fare gets the "entered fare" text
            // even if paidFareUnknown is also set.
            summary?.isManualPaid == true && currentMatched != null -> "Comparing against your entered fare"
            unknownPaid -> "Enter what you paid to compare"
            paidTotal != null && currentMatched != null -> "At the best available price"
            else -> "Tap to check current prices"
        }
        // Mark glyph: ▲ when the current fare is higher than what was paid,
        // ✓ when the comparison is settled, • for everything else.
        val mark = when {
            // Tested first, so a sold-out cabin never shows ▲ even when fareIsHigher is also true.
            cabinUnavailable -> "•"
            isHigher -> "▲"
            noPriceForFareType || comparisonUnsafe || unknownPaid -> "•"
            // ✓ is left only when both totals are known and no flag is set. A manual fare with no
            // paidTotal therefore still gets "•".
            paidTotal == null || currentMatched == null -> "•"
            else -> "✓"
        }
        // The no-savings ribbon uses neutral surfaceVariant colours and a bare "›" call to action.
        RibbonRow(
            MaterialTheme.colorScheme.surfaceVariant,
            MaterialTheme.colorScheme.onSurfaceVariant,
            mark,
            message,
            "›",
        )
    } else {
        // Parts are added in a fixed order: cabin saving first, then add-ons.
        val parts = mutableListOf<String>()
        if (cabinSaving != null) parts.add("Save up to ${formatMoney(currency, cabinSaving)}")
        if (totalAddOns > 0) {
            val n = totalAddOns
            // Pluralises by count. A cabin saving of 150 with 1 add-on drop reads "Save up to <150
            // formatted> · 1 add-on drop"; with 3 drops it reads "3 add-on drops".
            parts.add("$n add-on drop${if (n == 1) "" else "s"}")
        }
        val rcColors = LocalRcColors.current
        // Green container colours from the app palette, the ▼ mark and a "Review ›" call to action
        // mark the savings state.
        RibbonRow(rcColors.goodContainer, rcColors.onGoodContainer, "▼", parts.joinToString(" · "), "Review ›")

        // Note under the ribbon when the cabin saving is covered by today's flash sale.
        if (summary?.let {
                // The note shows when today's matched total plus today's flash-sale amount comes
                // within 0.5 below the paid total, or above it. With paid 1000 and matched 900, a
                // flash sale of 99.6 gives 999.6 ≥ 999.5, so the note shows; a flash sale of 99
                // gives 999 < 999.5, so it does not.
                val paid = it.paidTotal
                val matched = it.todayMatchedTotal
                paid != null && matched != null &&
                    it.cabinSaving != null &&
                    matched + it.todayFlashSale >= paid - 0.5
            } == true) {
            // This is only reached in the savings branch and only when a cabin saving exists. An
            // add-on-only ribbon never gets the note.
            SalePriceNote()
        }
    }
}

/** Brand tab row: Royal Caribbean (index 0) and Celebrity (index 1), equal width. */
@Composable
fun BrandPillTabs(
    selectedIndex: Int,
    onSelect: (Int) -> Unit,
) {
    // The position in this list is the tab index: 0 is Royal Caribbean, matching the selectedTab
    // default of 0 in DashboardScreen.
    val tabs = listOf("Royal Caribbean", "Celebrity")
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Each label is compared with selectedIndex by position, so exactly one tab is highlighted
        // when the index is 0 or 1. Any other index highlights none.
        tabs.forEachIndexed { index, label ->
            val selected = index == selectedIndex
            // Unselected tabs are transparent, so only the selected tab shows a filled primary
            // pill.
            val containerColor = if (selected) MaterialTheme.colorScheme.primary else Color.Transparent
            val contentColor = if (selected) {
                MaterialTheme.colorScheme.onPrimary
            } else {
                MaterialTheme.colorScheme.onSurfaceVariant
            }
            // weight(1f) gives both tabs equal width. onSelect also fires when the already
            // selected tab is tapped again.
            Surface(
                onClick = { onSelect(index) },
                modifier = Modifier.weight(1f),
                shape = RoundedCornerShape(4.dp),
                color = containerColor,
                contentColor = contentColor,
            ) {
                // fillMaxWidth together with TextAlign.Center centres the label across the whole
                // tab, which makes the full tab width tappable.
                Text(
                    text = label,
                    modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.labelLarge,
                )
            }
        }
    }
}

/** Upcoming bookings, then past bookings under their own label when there are any. */
@Composable
fun BookingList(
    cruises: List<Reservation>,
    linkedBookings: List<Reservation>,
    isRcMode: Boolean,
    onBookingAction: (Reservation, Boolean) -> Unit,
    resolveShipName: (String?) -> String,
    priceDropCounts: Map<String, Int?>,
    cabinSummaries: Map<String, CabinDashboardSummary>,
    onboardCredits: Map<String, Double?>,
    checkInStatuses: Map<String, CheckInStatus>,
) {
    // A booking with no entry in checkInStatuses gets null, not Past, so it is listed as upcoming.
    // Only an explicit Past status moves it to the past section.
    val bookings = cruises.filter { checkInStatuses[it.reservationId] != CheckInStatus.Past }
    // The two filters split cruises with no overlap, and each list keeps the input order.
    val pastBookings = cruises.filter { checkInStatuses[it.reservationId] == CheckInStatus.Past }
    // The cards report their booking by its id.
    val onBookingClick = { id: String, isRC: Boolean ->
        onBookingAction((cruises + linkedBookings).first { it.reservationId == id }, isRC)
    }
    // The click handler used here searches cruises first and then linkedBookings by reservationId,
    // taking the first match. A duplicate id therefore resolves to the entry in cruises.
    val content = { list: List<Reservation>, kind: Byte ->
        BookingItemContent(list, resolveShipName, priceDropCounts, cabinSummaries, onboardCredits, checkInStatuses, isRcMode, onBookingClick, kind)
    }
    // Whether any past bookings exist controls whether both section captions appear.
    val hasPast = pastBookings.isNotEmpty()
    LazyColumn(
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        item { SectionLabelLambda(ArrayList(cruises), 0)(this) }
        // The "Upcoming" caption is shown only when a Past section follows. A list with only
        // upcoming bookings has no captions between its cards.
        if (hasPast) {
            item { SectionLabel("Upcoming") }
        }
        items(bookings.size, contentType = BookingItemContentType(bookings)) { content(bookings, 0)(this, it) }
        // The past section always comes after every upcoming booking.
        if (hasPast) {
            item { SectionLabel("Past") }
            items(pastBookings.size, contentType = BookingItemContentType(pastBookings)) { content(pastBookings, 0)(this, it) }
        }
        // Linked bookings are added last, in their own section, only when there are any.
        if (linkedBookings.isNotEmpty()) {
            item { SectionLabelLambda(ArrayList(linkedBookings), 1)(this) }
            items(linkedBookings.size, contentType = BookingItemContentType(linkedBookings)) { content(linkedBookings, 1)(this, it) }
        }
    }
}

/** Booking card: the booking header with the price badge and pills, then the savings ribbon.
 *  The whole card is the tap target. */
@Composable
fun BookingCard(
    reservation: Reservation,
    shipName: String?,
    addOnDrops: Int?,
    summary: CabinDashboardSummary?,
    onboardCredit: Double?,
    checkInStatus: CheckInStatus?,
    isRC: Boolean,
    onClick: () -> Unit,
) {
    // When the booking has no currency, "$" is used for every amount on the card.
    val currencySymbol = reservation.bookingCurrency ?: "$"

    // clickable on the Card itself makes the whole card, including the ribbon drawn inside it, a
    // single tap target.
    Card(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick),
        shape = MaterialTheme.shapes.large,
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
        elevation = CardDefaults.cardElevation(defaultElevation = 1.dp),
        border = BorderStroke(1.dp, MaterialTheme.colorScheme.outline),
    ) {
        // A null ship name is passed on as an empty string.
        ReservationColumnContent(summary, addOnDrops, currencySymbol, shipName.orEmpty(), reservation, onboardCredit, checkInStatus, isRC)(this)
    }
}

/**
 * Right-aligned price column with a PAID row, a CURRENT row or a status label in its place, and an
 * optional recency line. Each row appears only when its data is present.
 */
@Composable
fun CabinPriceBadge(
    summary: CabinDashboardSummary,
    currency: String,
) {
    val paidTotal = summary.paidTotal
    val todayMatched = summary.todayMatchedTotal
    // A cabin saving strikes through the paid price and colours the current price green.
    val hasSaving = summary.cabinSaving != null
    val isHigher = summary.fareIsHigher
    Column(horizontalAlignment = Alignment.End) {
        // PAID row. "(entered)" suffix when the user typed the fare in.
        if (paidTotal != null) {
            androidx.compose.material3.Text(
                "PAID",
                style = MaterialTheme.typography.labelSmall,
                color = LocalRcColors.current.faint,
            )
            androidx.compose.material3.Text(
                formatMoney(currency, paidTotal),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                textDecoration = if (hasSaving) TextDecoration.LineThrough else TextDecoration.None,
                style = MaterialTheme.typography.bodyMedium,
            )
            // The "(entered)" marker is shown only under a paid price. A manual fare with a null
            // paidTotal shows nothing.
            if (summary.isManualPaid) {
                androidx.compose.material3.Text(
                    "(entered)",
                    color = LocalRcColors.current.faint,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
        }

        // CURRENT row. A qualitative label replaces the numeric price when:
        //   not on sale + sailing unavailable          →  "CURRENT" / "No quote"
        //   not on sale otherwise                      →  "CURRENT" / "Not on sale"
        //   no match + comparison withheld             →  "FARE TYPE" / "Unconfirmed"
        //   no match + no price for the fare type      →  "CURRENT" / "No price"
        val likelySoldOut = summary.likelySoldOut
        val unavailableReason = summary.unavailableReason
        val comparisonWithheld = summary.comparisonWithheld
        val missingPriceForTrackedFare = summary.noPriceForFareType
        // Sold-out cases win over a numeric price, and a numeric price wins over the withheld and
        // no-price flags. likelySoldOut with current 800 shows "Not on sale"; comparisonWithheld
        // with current 800 shows the 800.
        val (label: String?, headline: String?) = when {
            likelySoldOut && unavailableReason == CabinUnavailableReason.SAILING_UNAVAILABLE ->
                "CURRENT" to "No quote"
            likelySoldOut -> "CURRENT" to "Not on sale"
            // Returns a null pair on purpose so the else-if branch below draws the numeric price.
            todayMatched != null -> null to null  // numeric block below
            comparisonWithheld -> "FARE TYPE" to "Unconfirmed"
            missingPriceForTrackedFare -> "CURRENT" to "No price"
            else -> null to null
        }
        // At most one of the label block and the numeric block is drawn. With no current price and
        // no flags, the CURRENT row is left out entirely.
        if (label != null && headline != null) {
            androidx.compose.foundation.layout.Spacer(
                modifier = Modifier.height(2.dp),
            )
            androidx.compose.material3.Text(
                label,
                style = MaterialTheme.typography.labelSmall,
                color = LocalRcColors.current.faint,
            )
            androidx.compose.material3.Text(
                headline,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,  // softer than the price line
            )
        } else if (todayMatched != null) {
            androidx.compose.foundation.layout.Spacer(
                modifier = Modifier.height(2.dp),
            )
            androidx.compose.material3.Text(
                "CURRENT",
                style = MaterialTheme.typography.labelSmall,
                color = LocalRcColors.current.faint,
            )
            // When both hasSaving and isHigher are true, the saving colour and ▼ win because they
            // are tested first.
            val priceColor = when {
                hasSaving -> LocalRcColors.current.good
                isHigher -> MaterialTheme.colorScheme.error
                else -> MaterialTheme.colorScheme.onSurface
            }
            val prefix = when {
                hasSaving -> "▼ "
                isHigher -> "▲ "
                else -> ""
            }
            androidx.compose.material3.Text(
                "$prefix${formatMoney(currency, todayMatched)}",
                color = priceColor,
                style = MaterialTheme.typography.titleMedium,
            )
        }

        // Recency tag — "Checked today" / "Checked yesterday" / "Checked N days ago"
        // so a stale CURRENT price can't be read as fresh. Only rendered when we have
        // a timestamp.
        summary.timestampMillis?.let { ts ->
            val ageMillis = (System.currentTimeMillis() - ts).coerceAtLeast(0L)
            // Whole elapsed 24-hour blocks, not calendar days. 23 hours gives "today" and 47 hours
            // gives "yesterday". A timestamp in the future is clamped to 0, so it also reads
            // "today".
            val days = ageMillis / 86_400_000L
            // Any count from 2 upward uses the plural form, for example "Checked 5 days ago".
            val recency = when (days) {
                0L -> "Checked today"
                1L -> "Checked yesterday"
                else -> "Checked $days days ago"
            }
            androidx.compose.material3.Text(
                recency,
                color = LocalRcColors.current.faint,
                style = MaterialTheme.typography.labelSmall,
            )
        }
    }
}

/** Single-pill precedence:
 *    - `Open.userCheckedIn`       → "Checked in" pill, with the boarding time when known
 *    - `Open` otherwise           → "Check-in open"
 *    - `NotYetOpen`               → "Check-in in N days"
 *    - everything else            → no pill */
@Composable
fun CheckInPill(status: CheckInStatus?) {
    // No status, NotApplicable and Past all draw nothing. NotYetOpen uses "day" only for exactly
    // 1L and "days" otherwise, including 0.
    when (status) {
        null, CheckInStatus.NotApplicable, CheckInStatus.Past -> Unit
        is CheckInStatus.NotYetOpen ->
            Pill(text = "Check-in in ${status.daysUntilOpen} day${if (status.daysUntilOpen == 1L) "" else "s"}")
        is CheckInStatus.Open -> when {
            // Checked-in takes precedence over the plain open state.
            status.userCheckedIn -> {
                // Reads the device's 12- or 24-hour setting at composition, so a value parsed as
                // 13:30 shows as "13:30" or as "1:30" with a locale-dependent AM/PM marker.
                val is24Hour = DateFormat.is24HourFormat(LocalContext.current)
                val arrival = status.userArrivalTime
                // A null or blank arrival time leaves the pill as plain "Checked in" with no
                // boarding suffix.
                val boarding = if (arrival != null && arrival.isNotBlank()) {
                    // The formatter is built with the default locale on every composition of this
                    // branch.
                    val formatter = DateTimeFormatter.ofPattern(
                        if (is24Hour) "HH:mm" else "h:mm a",
                        Locale.getDefault(),
                    )
                    // Falls back to the raw value when it can't be parsed as a clock time.
                    " · boarding ${parseWallClock(arrival)?.format(formatter) ?: arrival}"
                } else {
                    ""
                }
                val rcColors = LocalRcColors.current
                Pill(
                    text = "Checked in$boarding",
                    containerColor = rcColors.goodContainer,
                    textColor = rcColors.onGoodContainer,
                )
            }
            else -> {
                // Open but not checked in uses the primary-container colours, unlike the green
                // checked-in pill.
                val cs = MaterialTheme.colorScheme
                Pill(
                    text = "Check-in open",
                    containerColor = cs.primaryContainer,
                    textColor = cs.onPrimaryContainer,
                )
            }
        }
    }
}

/**
 * Rounded label chip. The neutral surfaceVariant colours are used unless the caller passes its
 * own, as CheckInPill does for its two open states.
 */
@Composable
fun Pill(
    text: String,
    containerColor: Color = MaterialTheme.colorScheme.surfaceVariant,
    textColor: Color = MaterialTheme.colorScheme.onSurfaceVariant,
) {
    // contentColor sets the text colour for the Text inside, so the Text itself sets no colour.
    androidx.compose.material3.Surface(
        shape = RoundedCornerShape(4.dp),
        color = containerColor,
        contentColor = textColor,
    ) {
        androidx.compose.material3.Text(
            text,
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 5.dp),
            style = MaterialTheme.typography.labelMedium,
        )
    }
}

/** Full-width ribbon row: leading mark | message (weight=1) | trailing CTA. */
@Composable
fun RibbonRow(
    containerColor: Color,
    contentColor: Color,
    leadingMark: String,
    supportingText: String,
    endActionLabel: String,
) {
    // The caller's container and content colours cover the full card width, so the ribbon reads as
    // a band across the card.
    Surface(
        modifier = Modifier.fillMaxWidth(),
        color = containerColor,
        contentColor = contentColor,
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 14.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A fixed 22 dp width keeps every message starting at the same x position whichever
            // glyph is shown.
            androidx.compose.material3.Text(
                text = leadingMark,
                style = MaterialTheme.typography.labelLarge,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.width(22.dp),
            )
            // weight(1f) lets the message take all remaining space, which pushes the
            // call-to-action label to the trailing edge.
            androidx.compose.material3.Text(
                text = supportingText,
                style = MaterialTheme.typography.labelMedium,
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier.weight(1f),
            )
            // The call-to-action label has no weight, so it keeps its natural width.
            androidx.compose.material3.Text(
                text = endActionLabel,
                style = MaterialTheme.typography.labelMedium,
                fontWeight = FontWeight.Bold,
            )
        }
    }
}

/** One-line note directly under the ribbon, shown only when the cabin saving is
 *  covered by today's flash sale. */
@Composable
fun SalePriceNote() {
    // Tertiary-container colours set the note apart from both the green and the neutral ribbon.
    Surface(
        modifier = Modifier.fillMaxWidth(),
        color = MaterialTheme.colorScheme.tertiaryContainer,
        contentColor = MaterialTheme.colorScheme.onTertiaryContainer,
    ) {
        // Fixed text with no amounts in it, so it needs no currency.
        Text(
            text = "Current price may include a sale · paid price included any promotional discounts",
            style = MaterialTheme.typography.labelSmall,
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp),
        )
    }
}

/** Small upper-case section caption in the faint colour. */
@Composable
fun SectionLabel(text: String) {
    // Kotlin's uppercase() is locale-invariant, so a caption such as "Past" renders as "PAST" in
    // every locale.
    Text(
        text = text.uppercase(),
        style = MaterialTheme.typography.labelSmall,
        color = LocalRcColors.current.faint,
    )
}
