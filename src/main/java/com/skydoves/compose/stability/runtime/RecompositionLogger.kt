package com.skydoves.compose.stability.runtime

/** Receives the recomposition events that [ComposeStabilityAnalyzer] passes on while enabled. */
fun interface RecompositionLogger {
    fun log(event: RecompositionEvent)
}

/** One traced recomposition, as the analyzer hands it to its logger. */
class RecompositionEvent
