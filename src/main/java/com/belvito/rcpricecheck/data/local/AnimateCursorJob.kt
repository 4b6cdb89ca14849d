package com.belvito.rcpricecheck.data.local

import androidx.compose.foundation.text.input.internal.CursorAnimationState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun CursorAnimationState.animateCursorJob(scope: CoroutineScope): Boolean {
    var relaunch = false
    // The previous job is taken out and passed on to the new one.
    val prevJob = animationJob.getAndSet(null)
    val newJob = scope.launch {
        this@animateCursorJob.animateCursor(prevJob)
    }
    // Retries while the slot is empty. It stops without storing the new job once another one has
    // claimed the slot, and in that case the result is false.
    while (true) {
        if (animationJob.compareAndSet(null, newJob)) {
            relaunch = true
            break
        } else if (animationJob.get() == null) {
            continue
        } else {
            break
        }
    }
    return relaunch
}
