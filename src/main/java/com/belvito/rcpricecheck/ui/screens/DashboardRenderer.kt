/*
 * Wraps one of two composables, BookingCard or UpdateAvailableDialog, as a composable function
 * object by packing its arguments into shared untyped slots. Each public constructor writes its
 * own variant tag and arranges its arguments in a fixed slot order. When invoked, the object reads
 * the tag, casts the slots back in that same order and calls the matching composable.
 */
package com.belvito.rcpricecheck.ui.screens

import androidx.compose.runtime.Composable

import com.belvito.rcpricecheck.data.api.Reservation
import com.belvito.rcpricecheck.data.model.CheckInStatus
import com.belvito.rcpricecheck.data.update.UpdateInfo
import com.belvito.rcpricecheck.ui.viewmodel.CabinDashboardSummary

/**
 * Slots are typed loosely so one class can hold both argument lists. The variant tag is the only
 * record of what each slot holds, so the casts in invoke stay valid only while each constructor
 * and its when branch agree on slot order.
 */
class DashboardRenderer private constructor(
    private val variant: Int,
    private val subject: Any?,
    private val text: String?,
    private val number: Number?,
    private val summaryOrAction: Any?,
    private val amountOrAction: Any?,
    private val statusOrAction: Any?,
    private val flag: Boolean,
    private val action: () -> Unit
) : @Composable () -> Unit {

    /**
     * Booking-card form sets tag 0 and passes the fields straight through in the order BookingCard
     * takes them, with onClick as the action.
     */
    constructor(
        reservation: Reservation,
        shipName: String,
        savingsCount: Int?,
        summary: CabinDashboardSummary?,
        amount: Double?,
        checkInStatus: CheckInStatus?,
        flag: Boolean,
        onClick: () -> Unit
    ) : this(0, reservation, shipName, savingsCount, summary, amount, checkInStatus, flag, onClick)

    /**
     * The slots are shuffled here: the update-now click goes to the action slot, and the release
     * page, skip and dismiss callbacks fill the three Any? slots in that order, which invoke reads
     * back the same way.
     */
    constructor(
        updateInfo: UpdateInfo,
        notifyOnly: Boolean,
        downloadProgress: Float?,
        error: String?,
        onUpdateNow: () -> Unit,
        onOpenReleasePage: () -> Unit,
        onSkip: () -> Unit,
        onDismiss: () -> Unit
    ) : this(
        1,
        updateInfo,
        error,
        downloadProgress,
        onOpenReleasePage,
        onSkip,
        onDismiss,
        notifyOnly,
        onUpdateNow
    )

    @Suppress("UNCHECKED_CAST")
    @Composable
    override fun invoke() {
        // Only the two public constructors can set the tag, to 0 or 1, so else is reached only by
        // the update-dialog form.
        when (variant) {
            0 -> {
                BookingCard(
                    subject as Reservation,
                    text as String,
                    number as Int?,
                    summaryOrAction as CabinDashboardSummary?,
                    amountOrAction as Double?,
                    statusOrAction as CheckInStatus?,
                    flag,
                    action
                )
            }
            else -> {
                // The text slot needs no cast here because it is already String?, which matches
                // the error parameter; the three callback slots are read back in the order the
                // update constructor stored them.
                UpdateAvailableDialog(
                    subject as UpdateInfo,
                    flag,
                    number as Float?,
                    text,
                    action,
                    summaryOrAction as () -> Unit,
                    amountOrAction as () -> Unit,
                    statusOrAction as () -> Unit
                )
            }
        }
    }
}
