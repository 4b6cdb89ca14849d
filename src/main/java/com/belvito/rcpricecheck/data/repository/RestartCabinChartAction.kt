// Hand-written coroutine classes that extend kotlin-stdlib internals.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "EXPOSED_PARAMETER_TYPE", "UNCHECKED_CAST")

package com.belvito.rcpricecheck.data.repository

import com.belvito.rcpricecheck.data.local.AppDatabase
import com.belvito.rcpricecheck.data.local.RemoveSeriesAction
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.throwOnFailure
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Removes the stored series for one reservation id, running RemoveSeriesAction on Dispatchers.IO
 * against the repository's database. The kind field chooses the result form. Kind 1, from the
 * (repository, reservationId) constructor, returns the removed count or -1. Kind 0, from the
 * (reservationId, repository) constructor, returns true when the count is zero or more. The label
 * field records that the removal has already started, so a resumed pass reads the count from the
 * result instead of starting it again. create and invoke keep the kind by calling the matching
 * constructor.
 */
class RestartCabinChartAction : SuspendLambda, Function2<Any?, Any?, Any?> {
    /**
     * Holds the receiver passed to create. It is cleared before the removal starts, and
     * invokeSuspend never reads it.
     */
    @JvmField var scope: Any? = null
    @JvmField var label = false
    /**
     * The value is 0 or 1, fixed by which constructor ran; argument order is all that tells the
     * two constructors apart.
     */
    @JvmField val kind: Byte
    @JvmField val repository: RCRepository
    @JvmField val reservationId: String

    // Yields the number of removed records, or -1 when the removal fails.
    constructor(repository: RCRepository, reservationId: String, continuation: Continuation<Any?>?) :
        super(2, continuation) {
        kind = 1
        this.repository = repository
        this.reservationId = reservationId
    }

    // Yields whether the removal succeeded.
    constructor(reservationId: String, repository: RCRepository, continuation: Continuation<Any?>?) :
        super(2, continuation) {
        kind = 0
        this.reservationId = reservationId
        this.repository = repository
    }

    public override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        val continuation = completion as Continuation<Any?>
        // Each branch rebuilds with the same constructor order as this instance, so a kind 0
        // action never becomes kind 1.
        when (kind.toInt()) {
            0 -> {
                val action = RestartCabinChartAction(reservationId, repository, continuation)
                action.scope = value
                return action as Continuation<Unit>
            }
            else -> {
                val action = RestartCabinChartAction(repository, reservationId, continuation)
                action.scope = value
                return action as Continuation<Unit>
            }
        }
    }

    override fun invoke(p1: Any?, p2: Any?): Any? {
        val continuation = p2 as Continuation<*>
        return when (kind.toInt()) {
            0 -> (create(p1, continuation) as RestartCabinChartAction).invokeSuspend(Result.success(Unit))
            else -> (create(p1, continuation) as RestartCabinChartAction).invokeSuspend(Result.success(Unit))
        }
    }

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        // Any failure becomes -1, except CancellationException. This includes a result that is not
        // a Number, because the cast sits inside the try.
        val removed = try {
            val value: Any?
            if (label) {
                result.throwOnFailure()
                value = result.value
            } else {
                result.throwOnFailure()
                val dao: AppDatabase = repository.dao
                scope = null
                label = true
                val removal = RemoveSeriesAction(dao, reservationId, null, 0) as suspend CoroutineScope.() -> Any?
                val pending = suspend { withContext(Dispatchers.IO, removal) }.startCoroutineUninterceptedOrReturn(this)
                if (pending === COROUTINE_SUSPENDED) {
                    return pending
                }
                value = pending
            }
            (value as Number).toInt()
        } catch (e: Throwable) {
            // Cancellation is passed on; only a failed removal yields -1.
            if (e is CancellationException) throw e
            -1
        }
        // Worked example: a count of 3 yields 3 for kind 1 and true for kind 0, while a failed
        // removal yields -1 or false.
        return if (kind.toInt() == 0) removed >= 0 else removed
    }
}
