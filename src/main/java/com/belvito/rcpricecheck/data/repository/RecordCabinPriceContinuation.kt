// Hand-written coroutine classes that extend kotlin-stdlib internals.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "EXPOSED_PARAMETER_TYPE", "UNCHECKED_CAST")

package com.belvito.rcpricecheck.data.repository

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

/**
 * Resumes repository.recordCabinPrice. When resumed, invokeSuspend saves the result, sets the sign
 * bit of label and re-enters recordCabinPrice with this object as its continuation, returning
 * whatever that call returns.
 */
class RecordCabinPriceContinuation(
    @JvmField val repository: RCRepository,
    impl: ContinuationImpl?,
) : ContinuationImpl(impl) {
    /**
     * This is the resume point shared with recordCabinPrice; each resumption sets its sign bit.
     */
    @JvmField var label: Int = 0
    @JvmField var result: Any? = null

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result.value
        // The sign bit marks a resumption for recordCabinPrice.
        label = label or Int.MIN_VALUE
        return (repository::recordCabinPrice as (String?, String?, Double, Continuation<Any?>) -> Any?)(null, null, 0.0, this)
    }
}
