// Hand-written coroutine classes that extend kotlin-stdlib internals.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "EXPOSED_PARAMETER_TYPE", "EXPOSED_PROPERTY_TYPE", "UNCHECKED_CAST")

package com.belvito.rcpricecheck.data.repository

import com.belvito.rcpricecheck.data.api.ManualPaidFare
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlinx.coroutines.sync.MutexImpl

/**
 * Resumes repository.storeManualPaidFare. The reservationId, fare and mutex fields keep that
 * method's data across a suspension. invokeSuspend saves the result, sets the sign bit of label
 * and re-enters storeManualPaidFare with this object as its continuation, passing null for both
 * other arguments.
 */
class StoreManualPaidFareContinuation(
    @JvmField val repository: RCRepository,
    impl: ContinuationImpl?,
) : ContinuationImpl(impl) {
    @JvmField var reservationId: String? = null
    @JvmField var fare: ManualPaidFare? = null
    @JvmField var mutex: MutexImpl? = null
    @JvmField var label: Int = 0
    @JvmField var result: Any? = null

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result.value
        // The sign bit marks a resumption for storeManualPaidFare.
        label = label or Int.MIN_VALUE
        // Whatever storeManualPaidFare returns, COROUTINE_SUSPENDED included, goes straight back
        // to the caller that resumed this object.
        return (repository::storeManualPaidFare as (String?, ManualPaidFare?, Continuation<Any?>) -> Any?)(null, null, this)
    }
}
