/*
 * Wraps one encrypted SharedPreferences file that holds saved sign-in details, settings and
 * per-booking caches for the two lines. Settings are typed properties whose getters fall back to
 * empty strings, false or zero. Per-booking entries use keys built from a fixed prefix plus the
 * reservation id. Objects are stored as Gson JSON strings and timestamps as longs, and writing
 * null removes an entry, so a cleared cache reads back as null. Each setter is its own core-ktx
 * edit, applied with apply() rather than committed.
 */
package com.belvito.rcpricecheck.data.local

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKeys
import com.belvito.rcpricecheck.data.api.CabinFareData
import com.belvito.rcpricecheck.data.api.CabinItineraryCacheEntry
import com.belvito.rcpricecheck.data.api.CabinRepricingCacheEntry
import com.belvito.rcpricecheck.data.api.LoyaltyDetailCacheEntry
import com.belvito.rcpricecheck.data.api.ManualPaidFare
import com.google.gson.Gson

/**
 * Saved logins, settings and per-booking caches, in the encrypted preferences "rc_secure_prefs"
 * that MainActivity opens too. Per-line keys start with "rc_" (Royal Caribbean) or "cc_"
 * (Celebrity); objects are stored as JSON.
 */
class CredentialManager(context: Context) {

    /**
     * The file name and both encryption schemes must match wherever else this file is opened, or
     * that reader sees a different, empty store. The master key is created in the keystore on
     * first use.
     */
    val prefs: SharedPreferences = EncryptedSharedPreferences.create(
        "rc_secure_prefs",
        MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC),
        context,
        EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
        EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
    )
    val gson = Gson()

    /**
     * Prefix that keeps the two lines' copies of a setting apart; isRC true gives "rc_", false
     * gives "cc_".
     */
    private fun line(isRC: Boolean) = if (isRC) "rc_" else "cc_"

    // Settings, as PriceCheckWorker reads them and the Settings screen writes them.
    val email: String get() = prefs.getString("rc_email", null) ?: ""
    val celebEmail: String get() = prefs.getString("cc_email", null) ?: ""
    var loyaltyNumber: String
        get() = prefs.getString("rc_loyalty_number", null) ?: ""
        set(value) = prefs.edit { putString("rc_loyalty_number", value) }
    var celebLoyaltyNumber: String
        get() = prefs.getString("cc_loyalty_number", null) ?: ""
        set(value) = prefs.edit { putString("cc_loyalty_number", value) }
    private fun setBoolean(key: String, value: Boolean) = prefs.edit { putBoolean(key, value) }
    var isAutoCheckEnabled: Boolean
        get() = prefs.getBoolean("rc_auto_check", false)
        set(value) = setBoolean("rc_auto_check", value)
    var celebAutoCheck: Boolean
        get() = prefs.getBoolean("cc_auto_check", false)
        set(value) = setBoolean("cc_auto_check", value)

    // A per-line switch never written falls back to the global "notifications_enabled".
    private fun notifs(key: String) =
        if (prefs.contains(key)) prefs.getBoolean(key, false) else prefs.getBoolean("notifications_enabled", false)
    /**
     * Reads through notifs, so until this switch is written it follows the global
     * "notifications_enabled". Once written, even as false, it no longer follows the global
     * setting.
     */
    var rcPriceDropNotifs: Boolean
        get() = notifs("rc_price_drop_notifs")
        set(value) = setBoolean("rc_price_drop_notifs", value)
    var celebPriceDropNotifs: Boolean
        get() = notifs("cc_price_drop_notifs")
        set(value) = setBoolean("cc_price_drop_notifs", value)
    var rcCheckinNotifs: Boolean
        get() = notifs("rc_checkin_notifs")
        set(value) = setBoolean("rc_checkin_notifs", value)
    var celebCheckinNotifs: Boolean
        get() = notifs("cc_checkin_notifs")
        set(value) = setBoolean("cc_checkin_notifs", value)
    /**
     * Stored as a Float, so 25.1 comes back as 25.100000381469727 rather than exactly 25.1;
     * compare against it with a tolerance.
     */
    var rcMinSavingsAlert: Double
        get() = prefs.getFloat("rc_min_savings_alert", 0f).toDouble()
        set(value) = prefs.edit { putFloat("rc_min_savings_alert", value.toFloat()) }
    var celebMinSavingsAlert: Double
        get() = prefs.getFloat("cc_min_savings_alert", 0f).toDouble()
        set(value) = prefs.edit { putFloat("cc_min_savings_alert", value.toFloat()) }
    var isDebugUiEnabled: Boolean
        get() = prefs.getBoolean("debug_ui_enabled", false)
        set(value) = setBoolean("debug_ui_enabled", value)
    /**
     * Linked bookings are hidden for both lines until the matching setter stores true.
     */
    fun getRCShowLinkedBookings(): Boolean = prefs.getBoolean("rc_show_linked_bookings", false)
    fun getCelebShowLinkedBookings(): Boolean = prefs.getBoolean("cc_show_linked_bookings", false)
    fun setRCShowLinkedBookings(value: Boolean) = setBoolean("rc_show_linked_bookings", value)
    fun setCelebShowLinkedBookings(value: Boolean) = setBoolean("cc_show_linked_bookings", value)

    /**
     * Gives null when nothing is stored. A stored string that isn't valid JSON for the type makes
     * Gson throw instead of returning null.
     */
    fun getLoyaltyDetail(isRC: Boolean): LoyaltyDetailCacheEntry? = read(line(isRC) + "loyalty_detail")

    /**
     * Both names go into one edit, so a reader never sees a new first name beside an old last
     * name. A null name removes that key, because putString with null acts as remove.
     */
    fun setUserName(firstName: String?, lastName: String?, isRC: Boolean) = prefs.edit {
        putString(line(isRC) + "first_name", firstName)
        putString(line(isRC) + "last_name", lastName)
    }
    fun getUserFirstName(isRC: Boolean): String? = prefs.getString(line(isRC) + "first_name", null)
    fun getUserLastName(isRC: Boolean): String? = prefs.getString(line(isRC) + "last_name", null)

    // Per-booking caches; a null value removes the entry.
    private inline fun <reified T> read(key: String): T? =
        prefs.getString(key, null)?.let { gson.fromJson(it, T::class.java) }
    /**
     * Null removes the key rather than storing the JSON text "null", which keeps contains() and
     * read() in agreement.
     */
    private fun write(key: String, value: Any?) =
        prefs.edit { if (value == null) remove(key) else putString(key, gson.toJson(value)) }
    /**
     * Tells absent apart from zero: a missing key gives null, while a stored 0 gives 0.
     */
    private fun time(key: String): Long? = if (prefs.contains(key)) prefs.getLong(key, 0L) else null
    private fun setTime(key: String, millis: Long?) =
        prefs.edit { if (millis == null) remove(key) else putLong(key, millis) }

    /**
     * Keys embed the reservation id as it is, e.g. "cabin_fare_ABC123" for id ABC123.
     */
    fun getCabinFareData(reservationId: String): CabinFareData? = read("cabin_fare_$reservationId")
    fun setCabinFareData(reservationId: String, data: CabinFareData?) = write("cabin_fare_$reservationId", data)
    /**
     * The chart basis has its own key, separate from the stored fare, so it can be removed without
     * touching the booked fare.
     */
    fun getCabinFareChartBasis(reservationId: String): CabinFareData? = read("cabin_fare_chart_basis_$reservationId")
    fun setCabinFareChartBasis(reservationId: String, data: CabinFareData?) =
        write("cabin_fare_chart_basis_$reservationId", data)
    fun removeCabinFareChartBasis(reservationId: String) = write("cabin_fare_chart_basis_$reservationId", null)
    fun getManualPaidFare(reservationId: String): ManualPaidFare? = read("manual_paid_fare_$reservationId")
    fun setManualPaidFare(reservationId: String, fare: ManualPaidFare?) = write("manual_paid_fare_$reservationId", fare)

    fun getCabinRepricingCache(reservationId: String): CabinRepricingCacheEntry? = read("cabin_repricing_$reservationId")
    fun setCabinRepricingCache(reservationId: String, entry: CabinRepricingCacheEntry) =
        write("cabin_repricing_$reservationId", entry)
    fun clearCabinRepricingCache(reservationId: String) = write("cabin_repricing_$reservationId", null)
    fun getCabinItineraryCache(reservationId: String): CabinItineraryCacheEntry? = read("cabin_itinerary_$reservationId")
    fun setCabinItineraryCache(reservationId: String, entry: CabinItineraryCacheEntry) =
        write("cabin_itinerary_$reservationId", entry)
    /**
     * Checks only that the key exists; the JSON is not parsed.
     */
    fun hasCabinItinerary(reservationId: String): Boolean = prefs.contains("cabin_itinerary_$reservationId")

    /**
     * Values are epoch milliseconds, or null when never set or cleared.
     */
    fun getCabinFareLostAt(reservationId: String): Long? = time("cabin_fare_lost_at_$reservationId")
    fun setCabinFareLostAt(reservationId: String, millis: Long) = setTime("cabin_fare_lost_at_$reservationId", millis)
    fun clearCabinFareLostAt(reservationId: String) = setTime("cabin_fare_lost_at_$reservationId", null)
    /**
     * While the booking has a page token, any non-null value here makes the next cabin sweep read
     * the page again instead of using the stored fare.
     */
    fun getCabinFareFetchFailed(reservationId: String): Long? = time("cabin_fare_failed_at_$reservationId")
    fun setCabinFareFetchFailed(reservationId: String, millis: Long) = setTime("cabin_fare_failed_at_$reservationId", millis)
    fun clearCabinFareFetchFailure(reservationId: String) = setTime("cabin_fare_failed_at_$reservationId", null)
}
