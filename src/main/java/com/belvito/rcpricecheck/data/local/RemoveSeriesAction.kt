// Hand-written coroutine classes that extend kotlin-stdlib internals.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "EXPOSED_PARAMETER_TYPE", "UNCHECKED_CAST")

package com.belvito.rcpricecheck.data.local

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.SuspendLambda

/**
 * Coroutine body that removes a reservation's cabin price series; it yields the count from
 * [removeCabinRecords] (-1 when the file can't be read or written). Kind 0, the only one used,
 * is the cabin series.
 */
class RemoveSeriesAction(
    @JvmField val database: AppDatabase,
    @JvmField val reservationId: String,
    continuation: Continuation<Any?>?,
    @JvmField val kind: Int,
) : SuspendLambda(2, continuation), Function2<Any?, Any?, Any?> {
    /**
     * false on the first entry. It is set to true just before the removal is started.
     */
    @JvmField var label = false

    /**
     * Each call makes a fresh instance through create, so every run starts at label false.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? =
        (create(p1, p2 as Continuation<*>) as RemoveSeriesAction).invokeSuspend(Result.success(Unit))

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        // A resumption carries the count.
        if (label) return result.getOrThrow()
        // A failure passed into the first step is rethrown here.
        result.getOrThrow()
        label = true
        // The removal completes into this object. When it suspends, the marker is returned, and
        // resumption re-enters invokeSuspend with label true.
        return suspend { database.removeCabinRecords(reservationId) }.startCoroutineUninterceptedOrReturn(this)
    }

    /**
     * The fields and kind are copied, with the new completion.
     */
    public override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> =
        RemoveSeriesAction(database, reservationId, completion as Continuation<Any?>, kind) as Continuation<Unit>
}
