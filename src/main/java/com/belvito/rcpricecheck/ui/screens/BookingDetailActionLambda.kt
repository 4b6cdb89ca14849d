/*
 * Turns a one-byte action key into a no-argument callback for the booking detail screen. Each call
 * reads and rewrites the view model's _state directly. Keys 0 and any key outside 0–4 also launch
 * suspend work in viewModelScope.
 */
package com.belvito.rcpricecheck.ui.screens

import androidx.lifecycle.viewModelScope
import com.belvito.rcpricecheck.ui.viewmodel.BookingDetailViewModel
import kotlinx.coroutines.launch

/**
 * The key is fixed at construction, so an instance always runs the same branch on every invoke.
 */
internal class BookingDetailActionLambda(
    private val viewModel: BookingDetailViewModel,
    private val actionKey: Byte
) : () -> Unit {
    override fun invoke() {
        // Keys 2 and 3 differ only in the flag passed to repriceCabin: key 3 passes true. Any
        // value outside 0–4, negatives included, falls to the price check.
        when (actionKey.toInt()) {
            0 -> {
                // Clear the pending question; restart only if it still belongs to the shown reservation.
                val pendingChartQuestion = viewModel._state.value.chartQuestion
                if (pendingChartQuestion != null) {
                    viewModel._state.value = viewModel._state.value.copy(chartQuestion = null)
                    if (pendingChartQuestion.reservationId == viewModel._state.value.reservationId) {
                        viewModel.viewModelScope.launch {
                            viewModel.restartCabinChart(pendingChartQuestion)
                        }
                    }
                }
            }
            1 -> viewModel._state.value = viewModel._state.value.copy(chartQuestion = null)
            2 -> {
                viewModel.repriceCabin(false)
            }
            3 -> {
                viewModel.repriceCabin(true)
            }
            4 -> {
                viewModel.storeManualFare(null)
            }
            else -> {
                // Without a reservation the branch returns before touching state, so
                // isCheckingPrices stays as it was.
                val res = viewModel._state.value.reservation ?: return
                val needsRc = viewModel._state.value.isRC
                // The loading flag is raised and the old error and drops are cleared before the
                // launch. The screen therefore shows a fresh check at once, and isRC has already
                // been captured as needsRc.
                viewModel._state.value = viewModel._state.value.copy(
                    isCheckingPrices = true,
                    priceCheckError = null,
                    priceDrops = null,
                )
                viewModel.viewModelScope.launch {
                    viewModel.checkPrices(res, needsRc)
                }
            }
        }
    }
}
