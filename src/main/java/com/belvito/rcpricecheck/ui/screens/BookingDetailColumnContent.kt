/*
 * Renders the add-on price check panel on the booking detail screen: a header row with an icon and
 * title, then a branch on the reservation. The panel shows a loading message when there is no
 * reservation, a notice when no ship is assigned, and otherwise the check button with any error, a
 * summary surface and the result lists. A null priceDrops means no check has finished, while a
 * non-null list means results exist. debugItems supplies the fetch-error count and the priced
 * items, and pricesByProductCode supplies each card's history. The header vector is kept in the
 * file-level autoAwesome variable, which every composition of this class shares.
 */
package com.belvito.rcpricecheck.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathBuilder
import androidx.compose.ui.unit.dp

import com.belvito.rcpricecheck.data.api.Reservation
import com.belvito.rcpricecheck.data.model.DebugPriceItem
import com.belvito.rcpricecheck.data.model.PriceCheckResult
import com.belvito.rcpricecheck.data.model.PriceStatus

/** Column content of the add-on price check section on the booking detail screen. */
class BookingDetailColumnContent(
    val reservation: Reservation?,
    val isChecking: Boolean,
    val onCheckClick: () -> Unit,
    val errorMessage: String?,
    val debugItems: List<DebugPriceItem>,
    val priceDrops: List<PriceCheckResult>?,
    val notFoundCount: Int,
    val pricesByProductCode: Map<String, List<PriceHistoryPoint>>,
) {
    /**
     * The output depends only on the constructor values and the current MaterialTheme, so building
     * a new instance with the same values draws the same panel.
     */
    @Composable
    operator fun invoke() {
        // spacedBy puts 12dp between each pair of direct children, including the conditional texts
        // and cards added below.
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Header row: icon and title
            // The icon is built once and cached in a static field; later calls reuse the cached
            // vector instead of rebuilding the paths.
            var icon: ImageVector? = autoAwesome
            // The viewport is 24 by 24 and the default size is 24dp by 24dp, so one path unit maps
            // to one dp.
            if (icon == null) {
                val builder = ImageVector.Builder("Filled.AutoAwesome", 24.dp, 24.dp, 24.0f, 24.0f)
                val fill = SolidColor(Color.Black)
                val pathBuilder = PathBuilder()
                // Three subpaths are built, each started with moveTo and ended with close, and all
                // are filled with solid black. At draw time the Icon's tint replaces that black.
                pathBuilder.moveTo(19.0f, 9.0f)
                pathBuilder.lineToRelative(1.25f, -2.75f)
                pathBuilder.lineTo(23.0f, 5.0f)
                pathBuilder.lineToRelative(-2.75f, -1.25f)
                pathBuilder.lineTo(19.0f, 1.0f)
                pathBuilder.lineToRelative(-1.25f, 2.75f)
                pathBuilder.lineTo(15.0f, 5.0f)
                pathBuilder.lineToRelative(2.75f, 1.25f)
                pathBuilder.lineTo(19.0f, 9.0f)
                pathBuilder.close()
                pathBuilder.moveTo(11.5f, 9.5f)
                pathBuilder.lineTo(9.0f, 4.0f)
                pathBuilder.lineTo(6.5f, 9.5f)
                pathBuilder.lineTo(1.0f, 12.0f)
                pathBuilder.lineToRelative(5.5f, 2.5f)
                pathBuilder.lineTo(9.0f, 20.0f)
                pathBuilder.lineToRelative(2.5f, -5.5f)
                pathBuilder.lineTo(17.0f, 12.0f)
                pathBuilder.lineToRelative(-5.5f, -2.5f)
                pathBuilder.close()
                pathBuilder.moveTo(19.0f, 15.0f)
                pathBuilder.lineToRelative(-1.25f, 2.75f)
                pathBuilder.lineTo(15.0f, 19.0f)
                pathBuilder.lineToRelative(2.75f, 1.25f)
                pathBuilder.lineTo(19.0f, 23.0f)
                pathBuilder.lineToRelative(1.25f, -2.75f)
                pathBuilder.lineTo(23.0f, 19.0f)
                pathBuilder.lineToRelative(-2.75f, -1.25f)
                pathBuilder.lineTo(19.0f, 15.0f)
                pathBuilder.close()
                // All three subpaths go in as one path node list with a single fill.
                builder.addPath(pathBuilder.nodes, fill = fill)
                icon = builder.build()
                autoAwesome = icon
            }
            val primary = MaterialTheme.colorScheme.primary
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(icon, null, Modifier.size(18.dp), tint = primary)
                Spacer(Modifier.width(8.dp))
                Text("Add-On Prices", style = MaterialTheme.typography.titleMedium)
            }

            // Copying the property into a local lets the null checks below narrow its type for the
            // later branches.
            val reservation = this@BookingDetailColumnContent.reservation
            // The checks run in order: a missing reservation comes first, then a missing shipCode.
            // The button and results appear only when both are present.
            if (reservation == null) {
                Text(
                    "Bookings are still loading — please wait a moment and try again.",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            } else if (reservation.shipCode == null) {
                Text(
                    "Ship not yet assigned for this sailing — price checking unavailable.",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            } else {
                // Passing !isChecking as the enabled flag ignores taps while a check runs, and the
                // button content is chosen from the same flag.
                Button(
                    onCheckClick,
                    Modifier.fillMaxWidth(),
                    !isChecking,
                    content = checkPricesButtonContent(isChecking),
                )
                // This is the same local copy, so the non-null branch can concatenate the message
                // directly.
                val errorMessage = this@BookingDetailColumnContent.errorMessage
                if (errorMessage != null) {
                    Text(
                        "Error: " + errorMessage, color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.bodySmall,
                )
                }

                // This count is recomputed from debugItems on each composition. For example, five
                // items with two marked FETCH_ERROR give 2.
                val fetchErrorCount = debugItems.count { it.status == PriceStatus.FETCH_ERROR }

                val priceDrops = this@BookingDetailColumnContent.priceDrops
                // The summary surface shows only after a finished check, while not checking, that
                // left at least one item not found or failed to fetch.
                if (priceDrops != null && !isChecking && (notFoundCount > 0 || fetchErrorCount > 0)) {
                    // The small shape and the surfaceVariant colour are passed positionally as the
                    // Surface's shape and colour.
                    val small = MaterialTheme.shapes.small
                    val surfaceVariant = MaterialTheme.colorScheme.surfaceVariant
                    Surface(
                        Modifier.fillMaxWidth(),
                        small,
                        surfaceVariant,
                    ) {
                        ScreenPieces(6)()
                }
                }

                // Items with no current price are excluded. otherItems then also drops DROP items:
                // for [DROP priced, SAME priced, unpriced], pricedItems has 2 entries and
                // otherItems has 1.
                val pricedItems = debugItems.filter { it.currentPrice != null }
                val otherItems = pricedItems.filter { it.status != PriceStatus.DROP }

                // While a check runs and priceDrops is still null, none of these branches match,
                // so nothing shows below the button until a result arrives.
                if (priceDrops == null && !isChecking) {
                    Text(
                        "Tap above to compare what you paid against current prices.",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                } else if (priceDrops != null && pricedItems.isEmpty() && notFoundCount == 0 && fetchErrorCount == 0) {
                    Text(
                        "No add-ons found for this booking.",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                } else if (priceDrops != null) {
                    if (priceDrops.isNotEmpty()) {
                        // The label is pluralised by count: a size of 1 gives "1 price drop
                        // found!" and a size of 3 gives "3 price drops found!".
                        val dropLabel = priceDrops.size.toString() + " price drop" + (if (priceDrops.size == 1) "" else "s") + " found!"
                        Text(
                            dropLabel,
                            color = MaterialTheme.colorScheme.primary,
                            style = MaterialTheme.typography.labelLarge,
                        )
                        for (result in priceDrops) {
                            // The history is looked up by productCode, and the card receives an
                            // empty list when the map has no entry for that code.
                            PriceDropCard(result, pricesByProductCode[result.productCode] ?: emptyList())
                        }
                    } else {
                        // When items are missing or failed, the summary surface above covers that
                        // case, so the best-prices message stays hidden.
                        if (notFoundCount == 0 && fetchErrorCount == 0) {
                            Text(
                                "Your add-ons are at the best available prices.",
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                style = MaterialTheme.typography.bodySmall,
                            )
                        }
                    }
                    if (otherItems.isNotEmpty()) {
                        Spacer(Modifier.height(4.dp))
                        // With two remaining items, the heading reads "Current add-ons (2)" when
                        // there are no drops and "Other add-ons (2)" when drops are listed above.
                        val title = if (priceDrops.isEmpty()) "Current add-ons" else "Other add-ons"
                        val titleWithCount = title + " (" + otherItems.size + ")"
                        Text(
                            titleWithCount,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.labelMedium,
                        )
                        for (item in otherItems) {
                            // Each non-drop priced item gets its own card with its history, or an
                            // empty list when its code has none.
                            AddOnInfoCard(item, pricesByProductCode[item.productCode] ?: emptyList())
        }
    }
}
            }
        }
    }
}

// The AutoAwesome icon, built on first use.
private var autoAwesome: ImageVector? = null
