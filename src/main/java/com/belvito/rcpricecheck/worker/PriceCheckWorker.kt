/*
 * Runs a daily background check of the user's bookings from two cruise lines and posts Android
 * notifications for add-on price drops, cabin price drops and the opening of online check-in. The
 * companion schedules the unique periodic work, registers the two notification channels and builds
 * every notification through postNotification. doWork reads per-line preferences, loads both
 * booking lists, then runs three independent checks for each reservation. SharedPreferences holds
 * the alert settings and the memory of what was already announced, so a later run repeats nothing
 * unchanged.
 */
package com.belvito.rcpricecheck.worker

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri

import androidx.core.app.NotificationCompat
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters

import com.belvito.rcpricecheck.RCPriceCheckApplication
import com.belvito.rcpricecheck.RCPriceCheckApplication.AppForegroundObserver
import com.belvito.rcpricecheck.data.api.CabinPriceDropInfo
import com.belvito.rcpricecheck.data.api.Reservation
import com.belvito.rcpricecheck.data.model.CheckInStatus
import com.belvito.rcpricecheck.data.model.PriceCheckResult
import com.belvito.rcpricecheck.data.model.computeCheckInStatus
import com.belvito.rcpricecheck.data.repository.RCRepository

import java.text.DateFormat
import java.util.concurrent.TimeUnit

import com.belvito.rcpricecheck.util.localizedDate
import com.belvito.rcpricecheck.util.parseBookingDate

/**
 * WorkManager runs doWork in the background; each reservation gets its own add-on, cabin and
 * check-in steps, and each step catches its own exceptions.
 */
class PriceCheckWorker(
    context: Context,
    params: WorkerParameters
) : CoroutineWorker(context, params) {

    companion object {
        /**
         * Mutable counter giving each posted notification its own id, so a new alert never
         * replaces an earlier one. It starts again at 1001 in each new process.
         */
        private var NOTIFICATION_ID = 1001
        private const val CHANNEL_ID = "price_alerts"
        private const val CHECKIN_CHANNEL_ID = "checkin_reminders"
        const val WORK_NAME = "price_check_periodic"

        /**
         * Enqueues the single daily periodic worker on a connected network,
         * keeping an already scheduled one.
         */
        fun syncSchedulingWithPrefs(context: Context) {
            val workManager = WorkManager.getInstance(context)
            // Checks run once a day.
            val intervalHours = 24L

            val networkType = NetworkType.CONNECTED

            val request = PeriodicWorkRequestBuilder<PriceCheckWorker>(
                intervalHours, TimeUnit.HOURS
            )
                .setConstraints(
                    Constraints.Builder()
                        .setRequiredNetworkType(networkType)
                        .build()
                )
                .setBackoffCriteria(
                    BackoffPolicy.LINEAR,
                    5, TimeUnit.MINUTES
                )
                .build()

            // KEEP leaves an already enqueued request untouched, so calling this on every start
            // does not reset the 24-hour period. The linear backoff spaces retries 5, 10, 15
            // minutes and so on after each Result.retry().
            workManager.enqueueUniquePeriodicWork(
                WORK_NAME,
                ExistingPeriodicWorkPolicy.KEEP,
                request
            )
        }

        /**
         * For example, prefix "Check-in Open", ship "X" and a null date give "Check-in Open: X"
         * with no empty parentheses.
         */
        fun notificationTitle(prefix: String, shipName: String, sailDateStr: String?) =
            if (sailDateStr != null) "$prefix: $shipName ($sailDateStr)" else "$prefix: $shipName"

        fun postNotification(
            context: Context,
            channelId: String,
            title: String,
            text: String,
            bigText: String,
            action: NotificationCompat.Action?,
        ) {
            val notif = NotificationCompat.Builder(context, channelId)
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(title)
                .setContentText(text)
                .setStyle(NotificationCompat.BigTextStyle().bigText(bigText))
                .setAutoCancel(true)
                .apply {
                    if (action != null) addAction(action)
                }
                .build()

            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Post-increment: the notification uses the current value and the next one gets a
            // number one higher.
            manager.notify(NOTIFICATION_ID++, notif)
        }

        /** Creates notification channels for Android 8+. */
        fun registerNotificationChannels(application: RCPriceCheckApplication) {
            // Channels exist only from API 26, and older versions post to the channel id without
            // one.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) return

            val manager = application.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            val priceChannel = NotificationChannel(
                CHANNEL_ID,
                "Price Alerts",
                NotificationManager.IMPORTANCE_DEFAULT,
            ).apply {
                description = "Alerts when cabin or add-on prices drop on your booked cruises"
            }
            manager.createNotificationChannel(priceChannel)

            val checkInChannel = NotificationChannel(
                CHECKIN_CHANNEL_ID,
                "Check-in Reminders",
                NotificationManager.IMPORTANCE_DEFAULT,
            ).apply {
                description = "Reminders when online check-in opens for your cruise"
            }
            manager.createNotificationChannel(checkInChannel)
        }

        fun sendNotification(context: Context, result: PriceCheckResult) {
            // For per-night results both figures are shown: savings is the nightly amount and
            // totalSavings covers the stay. Otherwise only savings is shown.
            val savingsText = if (result.isPerNight && result.nights != null) {
                "%.2f %s/night saved (%.2f %s total)".format(
                    result.savings, result.currency,
                    result.totalSavings, result.currency
                )
            } else {
                "%.2f %s saved".format(result.savings, result.currency)
            }

            val repo = RCRepository(context)
            val shipName = repo.resolveShipName(result.shipCode)
            // The start date is shown only when it parses; otherwise notificationTitle leaves it
            // out of the title.
            val sailDate = parseBookingDate(result.startDate)?.localizedDate(DateFormat.MEDIUM)

            val body = buildList {
                add("${result.passengerName}: ${result.productName}")
                add("Paid: %.2f \u2014 Now: %.2f %s".format(result.paidPrice, result.currentPrice, result.currency))
                add(savingsText)
                result.promoTitle?.let { add("Promo: $it") }
                if (!result.isOwner) add("Booked by another guest \u2014 ask them to cancel & rebook")
            }.joinToString("\n")

            val titlePrefix = "Add-on Price Drop"
            postNotification(
                context,
                channelId = CHANNEL_ID,
                title = notificationTitle(titlePrefix, shipName, sailDate),
                text = "${result.productName} \u2014 $savingsText",
                bigText = body,
                action = NotificationCompat.Action(
                    null, "Manage Booking",
                    PendingIntent.getActivity(context, NOTIFICATION_ID,
                        Intent(Intent.ACTION_VIEW, Uri.parse(result.cancelUrl)),
                        PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
                ),
            )
        }

        fun sendCabinNotification(
            context: Context,
            reservation: Reservation,
            info: CabinPriceDropInfo,
        ) {
            val repo = RCRepository(context)
            val shipName = repo.resolveShipName(reservation.shipCode)
            // Falls back to USD when the booking carries no currency.
            val currency = reservation.bookingCurrency ?: "USD"
            val savingsText = "Save %.2f %s".format(info.savings, currency)
            // The sail date is preferred, and the start date is used when it is missing.
            val sailDate = parseBookingDate(reservation.sailDate ?: reservation.startDate)
                ?.localizedDate(DateFormat.MEDIUM)

            val body = buildList {
                add("$shipName — booking #${reservation.reservationId}")
                sailDate?.let { add("Sails: $it") }
                add("Fare type: ${info.fareLabel}")
                add("Was: %.2f %s — Now: %.2f %s".format(info.paidTotal, currency, info.todayTotal, currency))
                add(savingsText)
            }.joinToString("\n")

            val titlePrefix = "Cabin Price Drop"
            postNotification(
                context,
                channelId = CHANNEL_ID,
                title = notificationTitle(titlePrefix, shipName, sailDate),
                text = savingsText,
                bigText = body,
                action = null,
            )
        }

        fun sendCheckInOpenNotification(context: Context, reservation: Reservation) {
            val repo = RCRepository(context)
            val shipName = repo.resolveShipName(reservation.shipCode)
            val sailDate = parseBookingDate(reservation.sailDate ?: reservation.startDate)
                ?.localizedDate(DateFormat.MEDIUM)

            val body = buildList {
                add("$shipName — booking #${reservation.reservationId}")
                sailDate?.let { add("Sails: $it") }
                add("Online check-in is now open. Complete it in the Royal Caribbean / Celebrity app or website.")
            }.joinToString("\n")

            val titlePrefix = "Check-in Open"
            postNotification(
                context,
                channelId = CHECKIN_CHANNEL_ID,
                title = notificationTitle(titlePrefix, shipName, sailDate),
                text = "Online check-in is now available",
                bigText = body,
                action = null,
            )
        }

    }

    override suspend fun doWork(): Result {
        // While the app is in the foreground the run is deferred through the backoff rather than
        // checking in the background.
        if (AppForegroundObserver.isInForeground) {
            return Result.retry()
        }

        val repo = RCRepository(applicationContext)
        val cm = repo.credentialManager
        val prefs = cm.prefs

        // getBoolean alone cannot tell an unset key from false, so contains decides which key is
        // read. For example, with no line-specific key and the global key true, the result is
        // true.
        fun SharedPreferences.getBooleanPref(key: String, fallbackKey: String, default: Boolean) =
            if (contains(key)) getBoolean(key, default) else getBoolean(fallbackKey, default)

        // Per-cruiseline notification prefs, falling back to the global setting when unset.
        val rcPriceAlerts = prefs.getBooleanPref("rc_price_drop_notifs", "notifications_enabled", false)
        val celebPriceAlerts = prefs.getBooleanPref("cc_price_drop_notifs", "notifications_enabled", false)
        val rcCheckInAlerts = prefs.getBooleanPref("rc_checkin_notifs", "notifications_enabled", false)
        val celebCheckInAlerts = prefs.getBooleanPref("cc_checkin_notifs", "notifications_enabled", false)

        val rcResult = repo.getRCBookings()
        val celebResult = repo.getCelebrityBookings()
        // Retries only when both lines fail. If one fails, its bookings become an empty list and
        // the other line is still checked.
        if (rcResult.isFailure && celebResult.isFailure) {
            return Result.retry()
        }
        // The notifications name the ship; a run in a fresh process has no names yet.
        if (RCRepository.shipNames.isEmpty()) repo.fetchShipNames()
        // Each reservation is paired with its line flag, true for the getRCBookings list, so later
        // steps pick that line's preferences, account id and user names.
        val rc = rcResult.getOrDefault(emptyList()).map { it to true }
        val celeb = celebResult.getOrDefault(emptyList()).map { it to false }
        val reservations = celeb + rc

        for ((reservation, isRC) in reservations) {
            // Skip linked bookings unless this cruise line's setting shows them.
            if (!(if (isRC) cm.getRCShowLinkedBookings() else cm.getCelebShowLinkedBookings()) &&
                RCRepository.isLinkedBooking(
                    reservation, if (isRC) RCRepository.rcAccountId else RCRepository.celebAccountId,
                    cm.getUserLastName(isRC),
                )
            ) {
                // Skipped reservations get no add-on, cabin or check-in alert.
                continue
            }
            val priceDropAlertsEnabled = if (isRC) rcPriceAlerts else celebPriceAlerts
            val checkInAlertsEnabled = if (isRC) rcCheckInAlerts else celebCheckInAlerts
            // The threshold defaults to 0, so any non-negative saving passes. Add-on drops are
            // compared on totalSavings, while cabin drops are compared on savings.
            val minSavings = if (isRC) prefs.getFloat("rc_min_savings_alert", 0f).toDouble()
                            else prefs.getFloat("cc_min_savings_alert", 0f).toDouble()

            // Add-on price drops
            try {
                val result = repo.checkPrices(reservation, isRC)
                val output = result.getOrNull()
                // A failed price check yields no drops rather than an exception.
                val notifications = output?.drops ?: emptyList()

                if (priceDropAlertsEnabled) {
                    for (notification in notifications) {
                        if (notification.totalSavings < minSavings) continue

                        val key = "addon:${reservation.reservationId}:${notification.productCode}"
                        // The fingerprint is the current price to two decimals, and an alert goes
                        // out only when it differs from the stored one. For example, stored
                        // "49.99" followed by 49.99 again stays silent, while 44.99 alerts and
                        // replaces it. The format follows the default locale, which is the same on
                        // every run on the device.
                        val fingerprint = String.format("%.2f", notification.currentPrice)
                        if (prefs.getString("pd_sig_$key", null) != fingerprint) {
                            sendNotification(applicationContext, notification)
                            // The fingerprint is saved only after posting, and apply writes it
                            // asynchronously.
                            prefs.edit().putString("pd_sig_$key", fingerprint).apply()
                        }
                    }
                }
            } catch (e: Exception) {
                // A failed add-on check still lets the cabin check run.
            }

            // Cabin price drops
            try {
                val sweep = repo.sweepCabinPrice(reservation, isRC, forceCheck = false)
                // Cabin alerts need room data from the sweep and its mayAlert flag, on top of the
                // user's price-drop setting.
                if (priceDropAlertsEnabled && sweep?.rooms != null && sweep.mayAlert) {
                    val cabinNotif = com.belvito.rcpricecheck.data.api.computeCabinDrop(sweep.cabinData, sweep.rooms)
                    if (cabinNotif != null && cabinNotif.savings >= minSavings) {
                        val key = "cabin:${reservation.reservationId}"
                        // Keyed per reservation rather than per product, so only one cabin
                        // fingerprint is kept for each booking.
                        val fingerprint = String.format("%.2f", cabinNotif.todayTotal)
                        if (prefs.getString("pd_sig_$key", null) != fingerprint) {
                            sendCabinNotification(applicationContext, reservation, cabinNotif)
                            prefs.edit().putString("pd_sig_$key", fingerprint).apply()
                        }
                    }
                }
            } catch (e: Exception) {
                // A failed cabin check still lets the check-in detection run.
            }

            // Check-in open detection
            if (checkInAlertsEnabled) {
                try {
                    val checkInStatus = computeCheckInStatus(reservation,
                        firstName = cm.getUserFirstName(isRC),
                        lastName = cm.getUserLastName(isRC),
                    )
                    // Reminds only while check-in is open and this user has not yet checked in.
                    if (checkInStatus is CheckInStatus.Open && !checkInStatus.userCheckedIn) {
                        val reservationId = reservation.reservationId
                        // Unlike the price fingerprints, this set remembers a reservation for
                        // good, so each booking's reminder is sent at most once.
                        val notifiedSet = prefs.getStringSet("checkin_notified_reservations", emptySet()) ?: emptySet()
                        if (reservationId !in notifiedSet) {
                            sendCheckInOpenNotification(applicationContext, reservation)
                            // Writes a new set built with plus instead of changing the one
                            // getStringSet returned, since SharedPreferences must not have that
                            // instance modified.
                            prefs.edit().putStringSet(
                                "checkin_notified_reservations",
                                notifiedSet + reservationId
                            ).apply()
                        }
                    }
                } catch (e: Exception) {
                    // Detection failures only skip this reservation's reminder.
                }
            }
        }

        // Success is returned even when individual reservations failed their checks, because those
        // failures were caught above.
        return Result.success()
    }
}
