/*
 * Runs PriceCheckWorker directly, the way WorkManager starts it, against a CruiseServer with both
 * lines' logins and the global notification switch on. Each test reads back the notifications
 * Robolectric recorded by title. The tests check which drops and check-in openings are announced,
 * that a second run repeats none, how per-line settings and minimum savings filter, and when the
 * worker asks to retry. setUp must run before the worker, and tearDown stops the server.
 */
package com.belvito.rcpricecheck.worker

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import androidx.core.content.edit
import androidx.test.core.app.ApplicationProvider
import androidx.work.ListenableWorker.Result
import androidx.work.testing.TestListenableWorkerBuilder
import com.belvito.rcpricecheck.data.local.CredentialManager
import com.belvito.rcpricecheck.saveLogin
import com.belvito.rcpricecheck.startStandIns
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.CruiseServer

@RunWith(RobolectricTestRunner::class)
class PriceCheckWorkerTest {
    private lateinit var server: CruiseServer
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val manager = context.getSystemService(NotificationManager::class.java)!!
    /**
     * CredentialManager is created on first use.
     */
    private val prefs by lazy { CredentialManager(context).prefs }

    @Before
    fun setUp() {
        server = startStandIns()
        saveLogin(context, true)
        saveLogin(context, false)
        // The global switch that per-line notification settings fall back to when they are unset.
        prefs.edit { putBoolean("notifications_enabled", true) }
    }

    @After
    fun tearDown() = server.stop()

    /** Runs the worker as WorkManager does. */
    private fun runWorker(): Result = TestListenableWorkerBuilder<PriceCheckWorker>(context).build().startWork().get()

    private fun titles(): List<String> =
        shadowOf(manager).allNotifications.map { it.extras.getString(Notification.EXTRA_TITLE).orEmpty() }

    private fun count(prefix: String) = titles().count { it.startsWith(prefix) }

    @Test
    fun dropsAndCheckInAreAnnouncedOncePerChange() {
        assertEquals(Result.success(), runWorker())
        // Two add-ons of 4817265 cost less (drinks for two guests, one notification), and its cabin fare.
        assertEquals(2, count("Add-on Price Drop: Wonder of the Seas"))
        assertEquals(1, count("Cabin Price Drop: Wonder of the Seas"))
        assertEquals("Save 120.00 USD", shadowOf(manager).allNotifications
            .single { it.extras.getString(Notification.EXTRA_TITLE)!!.startsWith("Cabin") }.extras.getString(Notification.EXTRA_TEXT))
        // 5529013 sails in 20 days: check-in is open for Alex.
        assertEquals(1, count("Check-in Open: Allure of the Seas"))
        // 2 add-on drops + 1 cabin drop + 1 check-in = 4.
        assertEquals(4, titles().size)
        // Each notification was posted to a channel that exists.
        shadowOf(manager).allNotifications.forEach { assertNotNull(manager.getNotificationChannel(it.channelId)) }

        assertEquals(Result.success(), runWorker())
        // A second run with unchanged prices posts nothing new.
        assertEquals(4, titles().size)
    }

    @Test
    fun settingsChooseWhatIsAnnounced() {
        // Royal Caribbean's price-drop notifications are off; a Celebrity excursion gets cheaper.
        prefs.edit { putBoolean("rc_price_drop_notifs", false) }
        // With Royal Caribbean drops muted, only this Celebrity price change is announced as a
        // drop; the check-in notice still comes.
        server.setCatalogPrice("JTR-OIA", 129.0)
        runWorker()
        assertEquals(listOf("Add-on Price Drop: Celebrity Edge", "Check-in Open: Allure of the Seas"),
            titles().map { it.substringBefore(" (") }.sorted())
    }

    @Test
    fun minimumSavingsWeighAddOnTotalsAndTheCabinSaving() {
        // Drinks save 5.00 a night (35.00 in all), the excursion 10.00, the cabin 120.00.
        prefs.edit { putFloat("rc_min_savings_alert", 30f) }
        runWorker()
        assertEquals(1, count("Add-on Price Drop"))
        assertEquals(1, count("Cabin Price Drop"))
    }

    @Test
    fun onlyBothLinesFailingRetries() {
        // Three failures make only the Royal Caribbean load fail; the Celebrity line still loads,
        // so the run succeeds.
        server.failNext("/royal/profileBookings", 3)
        assertEquals(Result.success(), runWorker())
        server.failNext("/royal/profileBookings", 3)
        server.failNext("/celebrity/profileBookings", 3)
        // With both lines failing, the worker asks WorkManager to retry.
        assertEquals(Result.retry(), runWorker())
    }
}
