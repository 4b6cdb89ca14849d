/*
 * Robolectric tests of the dashboard as MainActivity opens it, on a tall screen, against a
 * CruiseServer. The rule chain reads each test's method name and adjusts the server and saved
 * settings before the activity starts, so the words in a test's name decide its scenario. Tests
 * then wait on semantics nodes and check several things: brand tabs, a refresh with a retried
 * order, linked bookings, and the empty and failed loads. They also navigate to the detail,
 * settings, about and export screens, and check the update offer, the download and the installer
 * launch.
 */
package com.belvito.rcpricecheck.ui.screens

import android.content.Context
import android.content.Intent
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.SemanticsMatcher
import androidx.test.core.app.ApplicationProvider
import com.belvito.rcpricecheck.MainActivity
import com.belvito.rcpricecheck.RC_EMAIL
import com.belvito.rcpricecheck.data.local.CredentialManager
import com.belvito.rcpricecheck.data.update.UpdateManager
import com.belvito.rcpricecheck.saveLogin
import com.belvito.rcpricecheck.standInsBefore
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.CruiseServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1600dp")
class DashboardScreenTest {
    /**
     * Set by the setup block, which runs with the server as its receiver.
     */
    private var server: CruiseServer? = null
    private val compose = createAndroidComposeRule<MainActivity>()
    /**
     * A getter, so each read asks ApplicationProvider again.
     */
    private val context: Context get() = ApplicationProvider.getApplicationContext()

    /** Stand-ins and saved logins come before the activity; the test's name says what it needs. */
    @get:Rule
    val rules: RuleChain = standInsBefore(compose) { name ->
        server = this
        // The match is case-sensitive. The two "update…" tests skip this call, so the server's
        // newer version is offered. "settingsCheckWithTheSameVersionSaysUpToDate" contains
        // "UpToDate" instead of "update", so it still gets 0.10.2.
        if ("update" !in name) setReleaseVersion("0.10.2")
        if ("empty" in name) clearBookings(RC_EMAIL)
        // Ten failures of the bookings request outlast the attempts that the refresh note counts
        // ("of 3"), so the load ends on its error.
        if ("failed" in name) failNext("/royal/profileBookings", 10)
        if ("AnotherGuest" in name) setCatalogPrice("DIN-CHOPS", 49.0)
        // Written before the activity starts, so the first dashboard load already includes linked
        // bookings.
        if ("linked" in name) CredentialManager(context).setRCShowLinkedBookings(true)
        // Every test gets the Royal Caribbean login; only "bothLines" adds the second line's login
        // as well.
        saveLogin(context, true)
        if ("bothLines" in name) saveLogin(context, false)
    }


    /**
     * Polls for up to timeout milliseconds until any node matches; the 15-second default covers a
     * bookings load.
     */
    private fun waitFor(matcher: SemanticsMatcher, timeout: Long = 15_000) =
        compose.waitUntil(timeout) { compose.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Substring match, so a test can wait for part of a longer line.
     */
    private fun waitForText(text: String, timeout: Long = 15_000) = waitFor(hasText(text, substring = true), timeout)

    @Test
    fun bothLinesListedUnderBrandTabsWithShipNames() {
        waitForText("Wonder of the Seas")
        waitForText("Allure of the Seas")
        compose.onNodeWithText("Royal Caribbean").assertExists()
        compose.onNodeWithText("Celebrity").performClick()
        waitForText("Celebrity Edge")
    }

    @Test
    fun refreshChecksPricesAndCountsDrops() {
        waitForText("Wonder of the Seas")
        // The second booking's order is busy once.
        server!!.failNext("/royal/orders/AL-22018", 1)
        compose.onNodeWithContentDescription("Refresh prices").performClick()
        // The busy server is retried, and the note under the progress bar says so.
        waitForText("The cruise line's site is busy, retrying (attempt 2 of 3)…")
        // The drinks package and the excursion got cheaper (one drop per guest who booked them),
        // the dining went up; the cabin fare dropped by 120.
        waitForText("Save up to $120.00 · 4 add-on drops", 60_000)
        // The drop summary must appear exactly once: only one node mentions add-on drops.
        compose.onAllNodes(hasText("add-on drop", substring = true)).fetchSemanticsNodes().let { assertEquals(1, it.size) }
    }

    @Test
    fun linkedBookingListedUnderItsLabelUntilSettingsHidesIt() {
        // 6104388 is booked under another guest's name and links their account, not this one.
        waitForText("YOUR CRUISES (2)")
        // "1 CRUISE" counts the booking under the linked label. The total stays 2 after the
        // setting changes, but this count must disappear.
        waitForText("1 CRUISE")
        compose.onNodeWithContentDescription("Settings").performClick()
        // [0] takes the first matching switch; performScrollTo brings it on screen before the
        // click.
        compose.onAllNodesWithText("Show linked bookings")[0].performScrollTo().performClick()
        // Back goes through the activity's dispatcher, the same path the system back takes.
        compose.activityRule.scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        waitForText("YOUR CRUISES (2)")
        // Waits for the label to disappear, since the list regroups only after returning to it.
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("1 CRUISE")).fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun dropOnAnOrderAnotherGuestBookedSaysToAskThem() {
        // Morgan booked the dinner for this account; it is cheaper now.
        waitForText("Allure of the Seas")
        compose.onNodeWithText("Allure of the Seas").performClick()
        waitForText("Booking #5529013")
        // The detail list is scrolled until the button is composed before it is clicked.
        compose.onNode(hasScrollAction()).performScrollToNode(hasText("Check Prices Now"))
        compose.onNodeWithText("Check Prices Now").performClick()
        waitForText("Booked by another guest \u2014 ask them to cancel & rebook.", 30_000)
    }

    @Test
    fun emptyAccountShowsRetryAndReload() {
        waitForText("No upcoming bookings found")
        compose.onNodeWithText("Retry").assertExists()
        compose.onNodeWithText("Reload").assertExists()
    }

    @Test
    fun failedLoadShowsTheError() {
        waitForText("Royal Caribbean's servers are having trouble right now")
        compose.onNodeWithText("Reload").assertExists()
    }

    @Test
    fun bookingAndTopBarOpenTheirScreens() {
        waitForText("Wonder of the Seas")
        compose.onNodeWithText("Wonder of the Seas").performClick()
        waitForText("4817265")
        // Reused after each screen to return to the dashboard.
        val back = { compose.activityRule.scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() } }
        back()
        // Each pair holds a top-bar button's content description and the text expected on the
        // screen that button opens.
        for ((button, screen) in listOf("Settings" to "Settings", "About" to "About", "Export cruises" to "Export")) {
            waitFor(hasContentDescription(button))
            compose.onNodeWithContentDescription(button).performClick()
            // The text must sit on a node that is not the dashboard button itself, so the wait
            // cannot pass while the dashboard is still showing. ignoreCase lets "Export" match
            // however the title is cased.
            waitFor(hasText(screen, substring = true, ignoreCase = true) and !hasContentDescription(button))
            back()
        }
    }

    @Test
    fun updateOfferedOnOpenCanBeSkipped() {
        waitForText("Version 1.1 is available")
        compose.onNodeWithText("Faster price checks and a calendar export fix.").assertExists()
        compose.onNodeWithText("Skip this version").performClick()
        compose.waitUntil(5_000) { compose.onAllNodes(hasText("Version 1.1 is available")).fetchSemanticsNodes().isEmpty() }
        // After skipping, a check with false passed returns null: the skipped version is not
        // offered again.
        assertNull(runBlocking { UpdateManager(context).checkForUpdate(false) })
    }

    @Test
    fun updateNowDownloadsWithProgress() {
        waitForText("Version 1.1 is available")
        compose.onNodeWithText("Update now").performClick()
        waitForText("Downloading… 100%")
        // 262,144 bytes (256 KiB) must have been written to the cache's exports folder.
        assertEquals(262_144L, File(context.cacheDir, "exports/update.apk").length())
        // The start asked for the notification permission first; then the installer was opened.
        val app = shadowOf(compose.activity.application)
        var install: Intent? = null
        compose.waitUntil(5_000) {
            // Pulls started activities until an ACTION_VIEW one turns up, skipping earlier ones
            // such as the permission request. generateSequence stops at the first null, and
            // waitUntil then polls again.
            install = generateSequence { app.nextStartedActivity }.firstOrNull { it.action == Intent.ACTION_VIEW }
            install != null
        }
        // The installer is opened with the APK MIME type.
        assertEquals("application/vnd.android.package-archive", install!!.type)
    }

    @Test
    fun settingsCheckWithTheSameVersionSaysUpToDate() {
        waitFor(hasContentDescription("Settings"))
        compose.onNodeWithContentDescription("Settings").performClick()
        waitForText("Check for updates")
        compose.onNodeWithText("Check for updates").performScrollTo().performClick()
        // The version shown is the one the setup block set for this test.
        waitForText("You're on the latest version (v0.10.2).")
    }
}
