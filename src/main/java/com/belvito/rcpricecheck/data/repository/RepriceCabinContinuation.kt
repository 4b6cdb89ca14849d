// Hand-written coroutine classes that extend kotlin-stdlib internals.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "EXPOSED_PARAMETER_TYPE", "UNCHECKED_CAST")

package com.belvito.rcpricecheck.data.repository

import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import com.belvito.rcpricecheck.data.api.Reservation
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

/**
 * Continuation for repriceCabin; the label sign bit tells repriceCabin to resume from its fields.
 */
class RepriceCabinContinuation(
    @JvmField val repository: RCRepository,
    impl: ContinuationImpl?,
) : ContinuationImpl(impl) {
    @JvmField var label: Int = 0
    @JvmField var result: Any? = null

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result.value
        // The sign bit marks a resumption for repriceCabin.
        label = label or Int.MIN_VALUE
        val outcome = (repository::repriceCabin as (Reservation?, Boolean, Continuation<Any?>) -> Any?)(null, false, this)
        if (outcome === COROUTINE_SUSPENDED) {
            return outcome
        }
        // A finished result is passed on unwrapped, as COROUTINE_SUSPENDED is.
        return outcome
    }
}
