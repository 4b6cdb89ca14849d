/*
 * Process-wide switch and sink for recomposition events. Static volatile fields hold the on/off
 * flag and the logger, and the instance methods read and write them.
 */
package com.skydoves.compose.stability.runtime;

import android.util.Log;

/**
 * Central configuration point for the Compose Stability Analyzer.
 *
 * <p>Holds the runtime state for logger management and enabled/disabled control.
 */
public final class ComposeStabilityAnalyzer {
  public static volatile boolean enabled = true;
  /**
   * The default logger writes each event's String.valueOf form to the Android debug log under tag
   * Recomposition.
   */
  public static volatile RecompositionLogger logger = event -> Log.d("Recomposition", String.valueOf(event));

  public static final ComposeStabilityAnalyzer INSTANCE = new ComposeStabilityAnalyzer();

  public final boolean isEnabled() {
    return enabled;
  }

  public final void setEnabled(boolean enabled) {
    ComposeStabilityAnalyzer.enabled = enabled;
  }

  public final RecompositionLogger getLogger() {
    return logger;
  }

  public final void setLogger(RecompositionLogger logger) {
    // getClass throws NullPointerException on a null logger before the field is replaced.
    logger.getClass();
    ComposeStabilityAnalyzer.logger = logger;
  }

  public final void logEvent$stability_runtime_release(RecompositionEvent event) {
    event.getClass();
    // The flag is read once per event, so turning it off drops the events that follow.
    if (enabled) {
      logger.log(event);
    }
  }
}
