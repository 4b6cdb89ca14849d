// Hand-written coroutine classes that extend kotlin-stdlib internals.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "EXPOSED_PARAMETER_TYPE", "UNCHECKED_CAST")

package com.belvito.rcpricecheck.data.repository

import com.belvito.rcpricecheck.data.api.fareTypeChangedFrom
import com.belvito.rcpricecheck.data.api.withAddOnAllIncluded
import com.belvito.rcpricecheck.data.api.withManualPaidFare
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.throwOnFailure
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext

/**
 * Applies the add-on-all-included setting to the stored cabin fare data of one reservation id, as
 * a two-argument suspend lambda. On the first pass, invokeSuspend reads the fare data and the
 * manual paid fare from the repository's credential manager. It builds an AddOnMark only when
 * withAddOnAllIncluded returns a different object, then either stores the new data at once or
 * first clears the chart through RestartCabinChartAction. The label and mark fields carry state
 * across that single suspension, so the resumed pass skips the reads and goes straight to the
 * removed-count check. Each invoke builds a fresh instance through create with the same captured
 * arguments.
 */
class MarkAddOnAllIncludedAction(
    @JvmField val repository: RCRepository,
    @JvmField val id: String,
    @JvmField val signal: Boolean,
    @JvmField val isRC: Boolean,
    continuation: Continuation<Any?>?,
) : SuspendLambda(2, continuation), Function2<Any?, Any?, Any?> {
    /**
     * Holds the computed mark while the chart restart is suspended; it is set only just before
     * that call.
     */
    @JvmField var mark: AddOnMark? = null
    @JvmField var label = false

    override fun invoke(p1: Any?, p2: Any?): Any? {
        // A new instance per call gives each run its own label and mark, starting at the first
        // pass.
        return (create(p1, p2 as Continuation<*>) as MarkAddOnAllIncludedAction).invokeSuspend(Result.success(Unit))
    }

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        val credentialManager = repository.credentialManager
        val mark: AddOnMark
        val removed: Any?
        if (label) {
            mark = this.mark!!
            result.throwOnFailure()
            removed = result.value
        } else {
            result.throwOnFailure()
            val cabinFareData = credentialManager.getCabinFareData(id)
            val manualPaidFare = credentialManager.getManualPaidFare(id)
            val data = cabinFareData?.withAddOnAllIncluded(signal, isRC)
            // This is an identity comparison. A null fare data, or the same instance coming back,
            // ends the action with nothing stored.
            val computed = if (cabinFareData != null && data !== cabinFareData) {
                AddOnMark(
                    data!!,
                    data.withManualPaidFare(manualPaidFare).fareTypeChangedFrom(
                        cabinFareData.withManualPaidFare(manualPaidFare),
                    ),
                )
            } else {
                null
            }
            if (computed == null) {
                return Unit
            }
            mark = computed
            // Without clearHistory, the new data is stored at once and the chart history is kept.
            if (!mark.clearHistory) {
                credentialManager.setCabinFareData(id, mark.store)
                return Unit
            }
            // This constructor order selects the form that yields the removed count, or -1 when
            // the removal fails.
            val restart = RestartCabinChartAction(repository, id, null) as suspend CoroutineScope.() -> Any?
            this.mark = mark
            label = true
            // The chart history is cleared outside cancellation; this lambda resumes with the removed count.
            removed = suspend { withContext(NonCancellable, restart) }.startCoroutineUninterceptedOrReturn(this)
            if (removed === COROUTINE_SUSPENDED) {
                return removed
            }
        }
        // A negative count means the removal failed, so the stored fare data is left as it was.
        if ((removed as Number).toInt() < 0) {
            return Unit
        }
        credentialManager.setCabinFareData(id, mark.store)
        return Unit
    }

    public override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        return MarkAddOnAllIncludedAction(repository, id, signal, isRC, completion as Continuation<Any?>) as Continuation<Unit>
    }
}
