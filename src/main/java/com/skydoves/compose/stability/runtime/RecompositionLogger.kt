// Stands in for the two types of the Compose stability runtime library (not served by Maven Central)
// that the ComposeStabilityAnalyzer fragment uses.
package com.skydoves.compose.stability.runtime

/** Receives the recomposition events that [ComposeStabilityAnalyzer] passes on while enabled. */
fun interface RecompositionLogger {
    fun log(event: RecompositionEvent)
}

/** One traced recomposition, as the analyzer hands it to its logger. */
class RecompositionEvent
