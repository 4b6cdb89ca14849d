// Hand-written coroutine classes that extend kotlin-stdlib internals.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "EXPOSED_PARAMETER_TYPE", "EXPOSED_PROPERTY_TYPE", "UNCHECKED_CAST")

package com.belvito.rcpricecheck.data.repository

import com.belvito.rcpricecheck.data.api.CabinFareData
import com.belvito.rcpricecheck.data.api.ManualPaidFare
import com.belvito.rcpricecheck.data.api.Reservation
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlinx.coroutines.sync.MutexImpl

/**
 * Resumes repository.recordCabinPriceIfFareUnchanged. Its fields keep the total, the reservation,
 * the two fare values being compared and the mutex across a suspension. invokeSuspend saves the
 * result, sets the sign bit of label and re-enters that method with this object as its
 * continuation.
 */
class RecordCabinPriceIfFareUnchangedContinuation(
    @JvmField val repository: RCRepository,
    impl: ContinuationImpl?,
) : ContinuationImpl(impl) {
    @JvmField var total: Double = 0.0
    @JvmField var reservation: Reservation? = null
    @JvmField var usedRaw: CabinFareData? = null
    @JvmField var usedManual: ManualPaidFare? = null
    /**
     * Kept here so the resumed pass can still reach the same lock object.
     */
    @JvmField var mutex: MutexImpl? = null
    @JvmField var label: Int = 0
    @JvmField var result: Any? = null

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result.value
        // The sign bit marks a resumption for recordCabinPriceIfFareUnchanged.
        label = label or Int.MIN_VALUE
        // Only this continuation carries data into the call; the other arguments are null and 0.0.
        return (repository::recordCabinPriceIfFareUnchanged as (CabinFareData?, ManualPaidFare?, Reservation?, Double, Continuation<Any?>) -> Any?)(null, null, null, 0.0, this)
    }
}
