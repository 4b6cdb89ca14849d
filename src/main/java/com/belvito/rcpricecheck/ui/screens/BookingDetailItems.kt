package com.belvito.rcpricecheck.ui.screens

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.graphics.drawscope.scale
import com.belvito.rcpricecheck.ui.viewmodel.BookingDetailState
import com.belvito.rcpricecheck.ui.viewmodel.BookingDetailViewModel

internal fun LazyListScope.bookingDetailItems(
    state: MutableState<BookingDetailState>,
    isNextGuestRc: Boolean,
    viewModel: BookingDetailViewModel,
    categories: Map<String, List<PriceHistoryPoint>>,
) {
    // Onboard credit row, shown only when a positive credit is known.
    state.value.onboardCredit?.takeIf { it > 0.0 }?.let { credit ->
        item { BookingDetailOnboardCredit(credit, state) }
    }
    // The cabin section comes after the credit row and before the add-on prices card in list
    // order.
    item { BookingDetailCabinSection(state, isNextGuestRc, viewModel, categories) }
    item { AddOnPricesCard(state, viewModel, categories) }
}

/** Draws the content, then [image] over it while [isVisible] holds, flipped horizontally when [mirrored]. */
internal fun overlayImageDraw(
    isVisible: () -> Boolean,
    mirrored: Boolean,
    image: ImageBitmap,
    colorFilter: ColorFilter,
): ContentDrawScope.() -> Unit = {
    drawContent()
    if (isVisible()) {
        // isVisible is read while drawing, so a change to it is picked up in the draw phase.
        if (mirrored) {
            // Scaling by -1 horizontally around the scope's default pivot, its center, flips the
            // image in place.
            scale(-1f, 1f) {
                drawImage(image, colorFilter = colorFilter)
            }
        } else {
            drawImage(image, colorFilter = colorFilter)
        }
    }
}
