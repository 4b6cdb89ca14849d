// Stands in for the two types of the Compose stability runtime library that the
// ComposeStabilityAnalyzer class beside it uses: Maven Central serves it only as compose-stability-runtime-android
// 0.10.0 and later, built with Kotlin 2.4, whose metadata this build's Kotlin 2.2.21 refuses.
package com.skydoves.compose.stability.runtime

/** Receives the recomposition events that [ComposeStabilityAnalyzer] passes on while enabled. */
fun interface RecompositionLogger {
    /**
     * Called once per event; as a fun interface, a lambda can serve as the logger.
     */
    fun log(event: RecompositionEvent)
}

/** One traced recomposition, as the analyzer hands it to its logger. */
class RecompositionEvent
