/*
 * Holds one immutable snapshot of the settings screen's state. It covers account credentials and
 * save status for two brands, notification and display preferences, cached loyalty details with
 * their fetch time and error, and update-check progress.
 */
package com.belvito.rcpricecheck.ui.viewmodel

import com.belvito.rcpricecheck.data.api.DetailedLoyaltyInfo
import com.belvito.rcpricecheck.data.update.UpdateInfo

/**
 * Every property is a val, so any change means building a new instance, typically through the
 * generated copy. With no arguments, all four notification toggles are on, both minimum-savings
 * thresholds are 0.0, text fields are empty, other flags are false and every nullable result
 * starts as null.
 */
data class SettingsState(
    // Royal Caribbean
    val rcEmail: String = "",
    val rcPassword: String = "",
    val rcLoyaltyNumber: String = "",
    val rcIsSaving: Boolean = false,
    val rcSaveResult: String? = null,
    val rcAutoCheck: Boolean = false,
    // Celebrity
    val celebEmail: String = "",
    val celebPassword: String = "",
    val celebLoyaltyNumber: String = "",
    val celebIsSaving: Boolean = false,
    val celebSaveResult: String? = null,
    val celebAutoCheck: Boolean = false,
    // Notifications and display
    val rcPriceDropNotifications: Boolean = true,
    val celebPriceDropNotifications: Boolean = true,
    val rcCheckinNotifications: Boolean = true,
    val celebCheckinNotifications: Boolean = true,
    val rcMinimumSavingsAlert: Double = 0.0,
    val celebMinimumSavingsAlert: Double = 0.0,
    val showDebugUI: Boolean = false,
    val rcShowLinkedBookings: Boolean = false,
    val celebShowLinkedBookings: Boolean = false,
    // Loyalty details
    val rcLoyaltyDetail: DetailedLoyaltyInfo? = null,
    val rcLoyaltyFetchedAt: Long? = null,
    val rcLoyaltyRefreshing: Boolean = false,
    val rcLoyaltyError: String? = null,
    val celebLoyaltyDetail: DetailedLoyaltyInfo? = null,
    val celebLoyaltyFetchedAt: Long? = null,
    val celebLoyaltyRefreshing: Boolean = false,
    val celebLoyaltyError: String? = null,
    // Auto-update
    val selfUpdateSupported: Boolean = false,
    val updateNotifyOnly: Boolean = false,
    val updateChecking: Boolean = false,
    val updateCheckResult: String? = null,
    val updateInfo: UpdateInfo? = null,
    val updateDownloadProgress: Float? = null,
    val updateError: String? = null,
)
