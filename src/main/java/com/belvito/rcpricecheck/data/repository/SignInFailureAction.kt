// Hand-written coroutine classes that extend kotlin-stdlib internals.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "EXPOSED_PARAMETER_TYPE", "UNCHECKED_CAST")

package com.belvito.rcpricecheck.data.repository

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.throwOnFailure

// Kind 0 signs in to the RC account, any other kind to the Celebrity account.
class SignInFailureAction(
    @JvmField val repository: RCRepository,
    continuation: Continuation<Any?>?,
    @JvmField val kind: Byte,
) : SuspendLambda(3, continuation), Function3<Any?, Any?, Any?, Any?> {
    /**
     * The credentials stay here only until the first pass copies them into locals and clears both
     * fields before the login starts.
     */
    @JvmField var username: String? = null
    @JvmField var password: String? = null
    @JvmField var label = false

    /**
     * The first two arguments become the credentials and the third the completion. The new action
     * keeps kind 0 as 0 and turns any other kind into 1, so each call has its own credentials and
     * label.
     */
    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? {
        val username = p1 as String?
        val password = p2 as String?
        val continuation = p3 as Continuation<Any?>
        when (kind.toInt()) {
            0 -> {
                val action = SignInFailureAction(repository, continuation, 0)
                action.username = username
                action.password = password
                return action.invokeSuspend(Result.success(Unit))
            }
            else -> {
                val action = SignInFailureAction(repository, continuation, 1)
                action.username = username
                action.password = password
                return action.invokeSuspend(Result.success(Unit))
            }
        }
    }

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        val user = username
        val pass = password
        val value: Any?
        if (label) {
            result.throwOnFailure()
            // On resumption, the incoming result wraps a Result from the login call, and its inner
            // value is taken here.
            value = (result.value as Result<*>).value
        } else {
            result.throwOnFailure()
            username = null
            password = null
            label = true
            value = when (kind.toInt()) {
                // Passing this object as the completion makes a suspended login resume
                // invokeSuspend with label already true.
                0 -> suspend { repository.loginRC(user, pass) }.startCoroutineUninterceptedOrReturn(this)
                else -> suspend { repository.loginCelebrity(user, pass) }.startCoroutineUninterceptedOrReturn(this)
            }
            if (value === COROUTINE_SUSPENDED) {
                return value
            }
        }
        // Both paths end here, with the login outcome wrapped in a Result.
        return Result<Any?>(value)
    }
}
