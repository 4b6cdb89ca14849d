package com.belvito.rcpricecheck.data.local

import android.content.Context

/**
 * The app's price history store. One instance per process, so every reader and writer shares the
 * same dao and so the same lock.
 */
class AppDatabase(context: Context) {
    /**
     * The application context is used because this instance lives for the whole process and must
     * not hold an activity.
     */
    val priceRecordDao = PriceRecordDao(context.applicationContext)

    companion object {
        @Volatile private var instance: AppDatabase? = null

        // Double-checked under the companion's lock. The context of any later call is ignored.
        fun getInstance(context: Context): AppDatabase =
            instance ?: synchronized(this) { instance ?: AppDatabase(context).also { instance = it } }
    }
}
