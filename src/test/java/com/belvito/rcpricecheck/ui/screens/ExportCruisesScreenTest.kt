/*
 * Robolectric tests of the cruise export screen, reached through AppNavigation with a route and an
 * optional preselect argument. openExport loads ship names and Royal Caribbean bookings, and
 * optionally their add-on and cabin prices, through RCRepository before showing the screen. It
 * also empties the queue of started activities, so that sharedIntent reads the share chooser the
 * export opens. The tests check the shared text and its clipboard copy, the calendar file the
 * stream points to, and which cruise a preselect turns on.
 */
package com.belvito.rcpricecheck.ui.screens

import android.content.Intent
import android.net.Uri
import androidx.activity.compose.setContent
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ApplicationProvider
import com.belvito.rcpricecheck.MainActivity
import com.belvito.rcpricecheck.data.repository.RCRepository
import com.belvito.rcpricecheck.navigation.AppNavigation
import com.belvito.rcpricecheck.saveLogin
import com.belvito.rcpricecheck.standInsBefore
import com.belvito.rcpricecheck.ui.theme.RCPriceCheckTheme
import java.io.File
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.CruiseServer

@RunWith(RobolectricTestRunner::class)
class ExportCruisesScreenTest {
    /**
     * Set in the setup block, which runs with the server as its receiver.
     */
    private var server: CruiseServer? = null
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = standInsBefore(compose) {
        server = this
        saveLogin(ApplicationProvider.getApplicationContext(), true)
    }


    /** Loads the ship names and RC bookings (and, when asked, their add-on and cabin prices), then opens [route] of the app's graph. */
    private fun openExport(route: String, withPrices: Boolean) {
        // The repository works on the same data the screen later reads, so prices fetched here
        // show up in the export.
        val repository = RCRepository(compose.activity)
        runBlocking {
            repository.fetchShipNames()
            // takeIf turns the list into null when withPrices is false, so the price calls are
            // skipped and only the bookings are loaded.
            repository.getRCBookings().getOrThrow().takeIf { withPrices }?.forEach {
                // getOrThrow fails the test at once if an add-on price check fails.
                repository.checkPrices(it, true).getOrThrow()
                repository.sweepCabinPrice(it, true, true)
            }
        }
        // MainActivity's notification-permission request is not what the tests look at.
        while (shadowOf(compose.activity).nextStartedActivity != null) Unit
        // Replaces MainActivity's screen with the navigation graph started at route, so query
        // arguments such as preselect reach the export screen.
        compose.activity.setContent { RCPriceCheckTheme(false) { AppNavigation(route) } }
        // Both bookings are listed once the second ship's name appears.
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("Allure of the Seas", substring = true)).fetchSemanticsNodes().isNotEmpty() }
    }

    /**
     * Requires the toggleable match so that the selection row is picked, not some other text that
     * names the ship.
     */
    private fun cruise(ship: String) = compose.onNode(hasText(ship, substring = true) and isToggleable())

    private fun sharedIntent(): Intent {
        // Waits only with peek, leaving the entry queued for the take below.
        compose.waitUntil(5_000) { shadowOf(compose.activity).peekNextStartedActivity() != null }
        val chooser = shadowOf(compose.activity).nextStartedActivity
        // The export goes through a chooser; the intent actually sent is wrapped inside it as
        // EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT)!!
    }

    @Test
    fun sharesTextOfTheChosenCruiseWithTheChosenFieldsAndCopiesIt() {
        openExport("export_cruises", withPrices = true)
        // Clicking turns this cruise off, so the shared text must start with the other ship and
        // never mention "Allure".
        cruise("Allure of the Seas").performClick()
        listOf("Cabin", "Fare type", "Check-in", "Onboard credit & balance", "Add-ons").forEach {
            // Each click turns one field off; the list below checks that none of their lines
            // remain.
            compose.onNode(hasText(it) and isToggleable()).performScrollTo().performClick()
        }
        compose.onNodeWithText("Share").performClick()
        val text = sharedIntent().getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(text, text.startsWith("🚢 Wonder of the Seas — Royal Caribbean"))
        // The cabin fare and the itinerary are still shared. The itinerary lines use the three-
        // and five-space indents shown here.
        assertTrue(text, text.contains("   Cabin fare: ") && text.contains("\n   Itinerary:\n     Day 1  Fort Lauderdale, Florida — Depart 4:30 PM"))
        listOf("Allure", "Cabin 9254", "Fare:", "Check-in", "Onboard credit", "Add-ons", "Also booked", "Tulum").forEach {
            assertFalse("$it in $text", text.contains(it))
        }

        compose.onNodeWithText("Copy").performClick()
        compose.waitUntil(5_000) { compose.onAllNodes(hasText("Copied to clipboard")).fetchSemanticsNodes().isNotEmpty() }
        val clipboard = compose.activity.getSystemService(android.content.ClipboardManager::class.java)!!
        // The clipboard must hold exactly the text that was shared.
        assertEquals(text, clipboard.primaryClip!!.getItemAt(0).text)
    }

    @Test
    fun calendarExportWritesOneEventPerItineraryStopAndTimedAddOn() {
        // Uri.encode escapes the colon so the whole "rc:4817265" survives as a single query value.
        openExport("export_cruises?preselect=" + Uri.encode("rc:4817265"), withPrices = true)
        compose.onNodeWithText("Calendar").performClick()
        val send = sharedIntent()
        assertEquals("text/calendar", send.type)
        @Suppress("DEPRECATION")
        val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // The file goes out through the app's FileProvider under the exports path.
        assertEquals("content://com.belvito.rcpricecheck.fileprovider/exports/cruises.ics", uri.toString())

        // Reads the file the stream URI refers to, from the cache's exports folder.
        val ics = File(compose.activity.cacheDir, "exports/cruises.ics").readText()
        // Turns n into the date 59 + n days from today in iCalendar's basic form; day(2), for
        // example, is 61 days ahead.
        val day = { n: Long -> LocalDate.now().plusDays(59 + n).format(DateTimeFormatter.BASIC_ISO_DATE) }
        // Seven itinerary chapters (the two "At sea" ones all-day, the port days timed) and the one add-on with a time.
        assertEquals(8, Regex("BEGIN:VEVENT").findAll(ics).count())
        // Only the two all-day entries use DATE values; every timed event has a time.
        assertEquals(2, Regex("DTSTART;VALUE=DATE:").findAll(ics).count())
        // DTEND is exclusive in iCalendar, so this all-day entry covers day(2) and day(3).
        assertTrue(ics, ics.contains("DTSTART;VALUE=DATE:${day(2)}\r\nDTEND;VALUE=DATE:${day(4)}\r\nSUMMARY:Cruising"))
        // A timed add-on runs from 09:30 to 14:30 on day(4).
        assertTrue(ics, ics.contains("DTSTART:${day(4)}T093000\r\nDTEND:${day(4)}T143000\r\nSUMMARY:Tulum Ruins & Beach"))
    }

    @Test
    fun preselectedBookingStartsAsTheOnlyOneChosen() {
        openExport("export_cruises?preselect=" + Uri.encode("rc:5529013"), withPrices = false)
        // The preselected booking starts chosen and the other does not.
        cruise("Allure of the Seas").assertIsOn()
        cruise("Wonder of the Seas").assertIsOff()
    }
}
