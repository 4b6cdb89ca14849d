// Hand-written coroutine classes that extend kotlin-stdlib internals.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "EXPOSED_PARAMETER_TYPE", "UNCHECKED_CAST")

package com.belvito.rcpricecheck.data.repository

import com.belvito.rcpricecheck.data.api.CabinFareData
import com.belvito.rcpricecheck.data.api.ManualPaidFare
import com.belvito.rcpricecheck.data.api.Reservation
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.throwOnFailure

/**
 * Records a cabin price only while the stored fare data and manual paid fare still equal usedRaw
 * and usedManual, the values the price was computed from. The first pass reads both by reservation
 * id from the credential manager and compares them with equals. If both match, it calls
 * repository.recordCabinPrice with the reservation id, the booking currency and total. The
 * unchanged and label fields let a suspended record call resume and still return the same Boolean.
 * create copies every captured value into a new instance for each invocation.
 */
class RecordCabinPriceIfFareUnchangedAction(
    @JvmField val usedRaw: CabinFareData,
    @JvmField val usedManual: ManualPaidFare?,
    @JvmField val repository: RCRepository,
    @JvmField val reservation: Reservation,
    @JvmField val total: Double,
    continuation: Continuation<Any?>?,
) : SuspendLambda(2, continuation), Function2<Any?, Any?, Any?> {
    /**
     * Saved before recordCabinPrice starts, so the resumed pass returns true without reading the
     * stored fare again.
     */
    @JvmField var unchanged = false
    @JvmField var label = false

    override fun invoke(p1: Any?, p2: Any?): Any? {
        return (create(p1, p2 as Continuation<*>) as RecordCabinPriceIfFareUnchangedAction)
            .invokeSuspend(Result.success(Unit))
    }

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        val credentialManager = repository.credentialManager
        val unchanged: Boolean
        if (label) {
            unchanged = this.unchanged
            result.throwOnFailure()
        } else {
            result.throwOnFailure()
            val cabinFareData = credentialManager.getCabinFareData(reservation.reservationId)
            val manualPaidFare = credentialManager.getManualPaidFare(reservation.reservationId)
            // Both values must match. For example, equal fare data combined with a manual fare set
            // after usedManual was captured gives false, and nothing is recorded.
            unchanged = cabinFareData == usedRaw && manualPaidFare == usedManual
            if (unchanged) {
                val reservationId = reservation.reservationId
                val bookingCurrency = reservation.bookingCurrency
                this.unchanged = unchanged
                label = true
                // A null booking currency is recorded as "USD". The value recordCabinPrice returns
                // is only checked for suspension; the action returns unchanged.
                val pending = suspend { repository.recordCabinPrice(reservationId, bookingCurrency ?: "USD", total) }.startCoroutineUninterceptedOrReturn(this)
                if (pending === COROUTINE_SUSPENDED) {
                    return pending
                }
            }
        }
        return unchanged
    }

    public override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        return RecordCabinPriceIfFareUnchangedAction(
            usedRaw,
            usedManual,
            repository,
            reservation,
            total,
            completion as Continuation<Any?>,
        ) as Continuation<Unit>
    }
}
