@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.belvito.rcpricecheck.data.local

import androidx.compose.foundation.text.input.internal.CursorAnimationState
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.launch

internal fun CursorAnimationState.animateCursorJob(scope: CoroutineScope): Boolean {
    var relaunch = false
    // The previous job is taken out and ended by the new one before it animates.
    val prevJob = animationJob.getAndSet(null)
    val newJob = scope.launch {
        prevJob?.cancelAndJoin()
        this@animateCursorJob.snapToVisibleAndAnimate()
    }
    // Retries while the slot is empty. It stops and cancels the new job once another one has
    // claimed the slot, and in that case the result is false.
    while (true) {
        if (animationJob.compareAndSet(null, newJob)) {
            relaunch = true
            break
        } else if (animationJob.get() == null) {
            continue
        } else {
            newJob.cancel()
            break
        }
    }
    return relaunch
}

// The library keeps the job slot in a private field, which the compiler can't reach from this file.
@Suppress("UNCHECKED_CAST")
private val CursorAnimationState.animationJob: AtomicReference<Job?>
    get() = CursorAnimationState::class.java.getDeclaredField("animationJob").apply { isAccessible = true }
        .get(this) as AtomicReference<Job?>
