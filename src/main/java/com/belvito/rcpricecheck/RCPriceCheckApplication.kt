/*
 * Supplies WorkManager with a default configuration on demand. At process start it registers an
 * activity counter and the price-check notification channels. The counter object goes up on each
 * activity start and down on each stop, so isInForeground is true while at least one activity is
 * visible.
 */
package com.belvito.rcpricecheck

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.work.Configuration
import com.belvito.rcpricecheck.worker.PriceCheckWorker

/**
 * Provides WorkManager's configuration itself (no startup initializer runs) and tracks whether
 * any activity is started, which the background check reads to defer its run.
 */
class RCPriceCheckApplication : Application(), Configuration.Provider {

    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().build()

    override fun onCreate() {
        super.onCreate()
        registerActivityLifecycleCallbacks(AppForegroundObserver)
        PriceCheckWorker.registerNotificationChannels(this)
    }

    object AppForegroundObserver : ActivityLifecycleCallbacks {
        private var started = 0

        val isInForeground: Boolean
            get() = started > 0

        override fun onActivityStarted(activity: Activity) { started++ }
        /**
         * The count is clamped at zero. Without the clamp, a stop with no matching start would
         * push it negative, and later starts could leave isInForeground false while an activity is
         * visible.
         */
        override fun onActivityStopped(activity: Activity) { started = maxOf(0, started - 1) }
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
        override fun onActivityResumed(activity: Activity) {}
        override fun onActivityPaused(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        override fun onActivityDestroyed(activity: Activity) {}
    }
}
