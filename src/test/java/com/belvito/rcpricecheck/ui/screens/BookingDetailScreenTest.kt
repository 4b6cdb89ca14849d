/*
 * Robolectric UI tests of the booking detail screen, run against the CruiseServer that
 * standInsBefore hands to its setup block. Each test first calls open, which fills the
 * repository's bookings and ship names and then replaces MainActivity's content with
 * BookingDetailScreen for one reservation. The test then drives the screen with tap and scrollTo
 * and checks it with waitFor and assertShown. Every helper polls the semantics tree instead of
 * reading it once, because text can appear after the first frame. Some tests tune the server
 * before opening, so that one cabin category is sold out or one order's detail fails.
 */
package com.belvito.rcpricecheck.ui.screens

import androidx.activity.compose.setContent
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.belvito.rcpricecheck.MainActivity
import com.belvito.rcpricecheck.data.local.AppDatabase
import com.belvito.rcpricecheck.data.local.findCabinRecords
import com.belvito.rcpricecheck.data.repository.RCRepository
import com.belvito.rcpricecheck.saveLogin
import com.belvito.rcpricecheck.standInsBefore
import com.belvito.rcpricecheck.ui.theme.RCPriceCheckTheme
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.CruiseServer

@RunWith(RobolectricTestRunner::class)
class BookingDetailScreenTest {
    /**
     * Set inside the rule's setup block, so it is null until the chain runs; tests that tune the
     * server dereference it with !! after that.
     */
    private var server: CruiseServer? = null

    /**
     * Not a rule on its own: it runs only inside the chain below, which puts the setup block ahead
     * of the activity launch.
     */
    private val compose = createAndroidComposeRule<MainActivity>()

    /** The stand-ins and a saved Royal Caribbean login are set up before the activity starts. */
    @get:Rule
    val rules: RuleChain = standInsBefore(compose) {
        // The block runs with the CruiseServer as its receiver, so this is the server that
        // setSoldOut and setOrderFails later adjust.
        server = this
        saveLogin(ApplicationProvider.getApplicationContext(), true)
    }


    /** Loads the bookings and ship names as the dashboard does, then opens [reservationId]. */
    private fun open(reservationId: String) {
        // The repository is built on the running activity, and getOrThrow makes a failed bookings
        // load fail the test here instead of leaving the screen empty.
        val repository = RCRepository(compose.activity)
        runBlocking { repository.getRCBookings().getOrThrow(); repository.fetchShipNames() }
        // setContent has to run on the UI thread; it swaps whatever MainActivity showed for the
        // detail screen alone, wrapped in the app theme.
        compose.runOnUiThread {
            compose.activity.setContent { RCPriceCheckTheme(false) { BookingDetailScreen(reservationId, true, {}, {}) } }
        }
    }

    /**
     * Polls for up to 15 seconds until some node's text contains the given text. Substring
     * matching lets callers pass part of a line, such as "Booking #4817265 ·".
     */
    private fun waitFor(text: String) = compose.waitUntil(15_000) {
        compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
    }

    /**
     * Unlike waitFor, this neither waits nor matches substrings: a node's text must equal the
     * amount exactly.
     */
    private fun assertShown(text: String) =
        assertTrue(compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty())

    /** Scrolls the booking's list to [text] and taps it. */
    private fun tap(text: String) {
        // Waiting for the header first ensures the scrollable list exists before
        // performScrollToNode looks for it.
        waitFor("Booking #")
        // onNode requires exactly one scrollable node on screen and fails if there are more.
        compose.onNode(hasScrollAction()).performScrollToNode(hasText(text))
        compose.onNodeWithText(text).performClick()
    }

    private fun scrollTo(text: String) {
        // Unlike tap, the scroll target here is matched by substring, so callers can give the
        // start of a longer line.
        waitFor(text)
        compose.onNode(hasScrollAction()).performScrollToNode(hasText(text, substring = true))
    }

    @Test
    fun openingABookingShowsItsHeaderAndOnboardCredit() {
        open("4817265")
        waitFor("Wonder of the Seas")
        waitFor("Booking #4817265 ·")
        waitFor("Onboard credit")
        // Exact match: the credit amount must be a node of its own.
        compose.onNodeWithText("$150.00").assertExists()
    }

    @Test
    fun checkPricesListsTheAddOnsAndMarksTheDrops() {
        open("4817265")
        tap("Check Prices Now")
        // Two adults' drinks and two adults' excursion dropped; Wi-Fi and the child's excursion didn't.
        waitFor("4 price drops found!")
        assertTrue(compose.onAllNodes(hasText("Deluxe Beverage Package", substring = true)).fetchSemanticsNodes().isNotEmpty())
        scrollTo("Other add-ons (2)")
        scrollTo("VOOM Surf + Stream")
        // After the "Other add-ons (2)" group is scrolled into view, exactly two nodes must read
        // "21.99 USD/night" in full.
        assertEquals(2, compose.onAllNodes(hasText("21.99 USD/night")).fetchSemanticsNodes().size)
    }

    @Test
    fun cabinCheckShowsThePaidAndTodaysFareWithTheSaving() {
        open("4817265")
        tap("Check Cabin Price")
        // 3 guests: paid 4380 + 618.54; today (1420 + 206.18) x 3.
        scrollTo("Price drop — save $120.00")
        // Paid total: 4380 + 618.54 = 4,998.54.
        assertShown("$4,998.54")
        // Today's total: 1420 + 206.18 = 1,626.18 per guest, times 3 = 4,878.54. That is 120.00
        // below the paid total, which is the saving scrolled to above.
        assertShown("$4,878.54")
    }

    @Test
    fun groupBookingTakesAManualFareThatTheComparisonUses() {
        // This booking has no published fare, so the comparison waits until a fare is entered by
        // hand.
        open("5529013")
        tap("Check Cabin Price")
        scrollTo("Enter what you paid below")
        compose.onNodeWithText("Group booking — fare not published by the cruise line").assertExists()
        scrollTo("Enter what you paid")
        // At this point only one node accepts text, so onNode finds the fare field without a
        // label.
        compose.onNode(hasSetTextAction()).performTextInput("1700")
        tap("Save")
        // Today's base fare for 2 guests is (649 + 132.40) x 2 = 1562.80.
        scrollTo("Price drop — save $137.20")
        // The hand-entered fare is shown as the paid amount, with a thousands separator and cents.
        assertShown("$1,700.00")
    }

    @Test
    fun aFareTypeChangeAsksToStartTheChartOverAndConfirmingClearsIt() {
        open("5529013")
        tap("Check Cabin Price")
        scrollTo("Enter what you paid below")
        val database = AppDatabase.getInstance(compose.activity)
        // The first cabin check has already stored exactly one cabin record for this reservation,
        // so the chart has something to clear.
        assertEquals(1, runBlocking { database.findCabinRecords("5529013") }.size)
        scrollTo("Enter what you paid")
        compose.onNode(hasSetTextAction()).performTextInput("1700")
        scrollTo("Refundable deposit fare")
        // The first toggleable node is taken as the fare-type switch. Flipping it while a fare is
        // saved makes Save ask before starting the chart over.
        compose.onAllNodes(isToggleable())[0].performClick()
        tap("Save")
        waitFor("Start the price chart over?")
        compose.onNodeWithText("Start over").performClick()
        // The wait polls the database rather than the screen: confirming must leave no cabin
        // records for this reservation.
        compose.waitUntil(10_000) { runBlocking { database.findCabinRecords("5529013") }.isEmpty() }
        compose.onNodeWithText("Start the price chart over?").assertDoesNotExist()
    }

    @Test
    fun aSoldOutCategoryShowsTheSoldOutNotice() {
        // Set before open, so the first cabin check already sees this category as sold out.
        server!!.setSoldOut("WN07W060", "2D")
        open("4817265")
        tap("Check Cabin Price")
        scrollTo("Your cabin category looks sold out")
    }

    @Test
    fun anOrderWhoseDetailFailsIsReportedWithTheOthersChecked() {
        // Only this order's detail request fails; the other orders still answer.
        server!!.setOrderFails("WN-87502")
        open("4817265")
        tap("Check Prices Now")
        // Only the drinks order was read.
        waitFor("2 price drops found!")
        // The failed order is reported in the list next to the drops that did load. Here that is
        // 2, against the 4 found when every order answers.
        scrollTo("Some prices didn't load")
    }
}
