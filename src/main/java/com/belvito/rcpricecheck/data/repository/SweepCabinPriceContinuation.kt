// Hand-written coroutine classes that extend kotlin-stdlib internals.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "EXPOSED_PARAMETER_TYPE", "EXPOSED_PROPERTY_TYPE", "UNCHECKED_CAST")

package com.belvito.rcpricecheck.data.repository

import com.belvito.rcpricecheck.data.api.CabinAvailability
import com.belvito.rcpricecheck.data.api.CabinFareData
import com.belvito.rcpricecheck.data.api.CabinRoomResult
import com.belvito.rcpricecheck.data.api.ManualPaidFare
import com.belvito.rcpricecheck.data.api.Reservation
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlinx.coroutines.sync.MutexImpl

/**
 * Resumes repository.sweepCabinPrice and holds the state that method keeps across a suspension.
 * That state covers the reservation, the raw, manual and updated fares, the availability and room
 * results, a saved number, a timestamp, the mutex and four flags. invokeSuspend saves the incoming
 * result, sets the sign bit of label and re-enters sweepCabinPrice with a null reservation, two
 * false flags and this object as its continuation.
 */
class SweepCabinPriceContinuation(
    @JvmField val repository: RCRepository,
    impl: ContinuationImpl?,
) : ContinuationImpl(impl) {
    @JvmField var extraFlag: Boolean = false
    @JvmField var timestamp: Long = 0L
    @JvmField var reservation: Reservation? = null
    @JvmField var rawFare: CabinFareData? = null
    @JvmField var manualFare: ManualPaidFare? = null
    @JvmField var updatedFare: CabinFareData? = null
    @JvmField var availability: CabinAvailability? = null
    @JvmField var roomResult: CabinRoomResult? = null
    @JvmField var savedNumber: Int? = null
    @JvmField var mutex: MutexImpl? = null
    @JvmField var firstFlag: Boolean = false
    @JvmField var secondFlag: Boolean = false
    @JvmField var thirdFlag: Boolean = false
    @JvmField var label: Int = 0
    @JvmField var result: Any? = null

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result.value
        // The sign bit marks a resumption for sweepCabinPrice.
        label = label or Int.MIN_VALUE
        // The result of sweepCabinPrice, COROUTINE_SUSPENDED included, is returned unchanged to
        // whoever resumed this object.
        return (repository::sweepCabinPrice as (Reservation?, Boolean, Boolean, Continuation<Any?>) -> Any?)(null, false, false, this)
    }
}
