/*
 * Opens the About, License and open-source licence screens through ScreenDestination inside a
 * NavHost the test builds itself. A plain home route sits underneath, so Back from About has
 * somewhere to land. The rule chain starts CruiseServer before MainActivity launches; @Before then
 * replaces the activity's content, navigates once to about and waits for the version text. Each
 * test therefore begins on About with home on the back stack.
 */
package com.belvito.rcpricecheck.ui.screens

import androidx.activity.compose.setContent
import androidx.compose.material3.Text
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.belvito.rcpricecheck.MainActivity
import com.belvito.rcpricecheck.navigation.ScreenDestination
import com.belvito.rcpricecheck.standInsBefore
import com.belvito.rcpricecheck.ui.theme.RCPriceCheckTheme
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.CruiseServer

/**
 * About, License and Open-source licenses with the app's own destinations (ScreenDestination), opened
 * from a stand-in home screen until the dashboard's top bar can open About.
 */
@RunWith(RobolectricTestRunner::class)
class AboutScreenTest {
    private var server: CruiseServer? = null
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = standInsBefore(compose) {
        server = this
    }


    @Before
    fun openAbout() {
        compose.activity.setContent {
            RCPriceCheckTheme(false) {
                val controller = rememberNavController()
                NavHost(controller, startDestination = "home") {
                    composable("home") { Text("Home") }
                    // Each route wraps ScreenDestination with its own number. The route strings
                    // have to be the ones the screens navigate to, since clicking License and
                    // Open-source licenses must reach them.
                    composable("about") { ScreenDestination(controller, 2)(this, it) }
                    composable("license") { ScreenDestination(controller, 3)(this, it) }
                    composable("open_source_licenses") { ScreenDestination(controller, 4)(this, it) }
                }
                // Keyed on the controller, so the navigation to about runs once and is not
                // repeated on recomposition.
                LaunchedEffect(controller) { controller.navigate("about") }
            }
        }
        waitForText("Version 0.10.2")
    }

    /**
     * Fails the test if the text has not appeared within 5 seconds.
     */
    private fun waitForText(text: String) =
        compose.waitUntil(5_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Clicks the top bar's back control, found by its content description.
     */
    private fun back() = compose.onNodeWithContentDescription("Back").performClick()

    @Test
    fun aboutOpensTheLicenseAndBackReturns() {
        compose.onNodeWithText("License").performClick()
        waitForText("Apache License 2.0")
        back()
        waitForText("Version 0.10.2")
        back()
        waitForText("Home")
    }

    @Test
    fun openSourceLicensesListsTheLibrariesOfTheJson() {
        compose.onNodeWithText("Open-source licenses").performClick()
        waitForText("AboutLibraries Library")
        // Scrolls the scrollable list until Retrofit is shown, then checks its version and author
        // line.
        compose.onNode(hasScrollAction()).performScrollToNode(hasText("Retrofit"))
        compose.onNodeWithText("3.0.0 · Square, Inc.").assertExists()
        compose.onNode(hasScrollAction()).performScrollToNode(hasText("WorkManager Runtime"))
        back()
        waitForText("Version 0.10.2")
    }
}
