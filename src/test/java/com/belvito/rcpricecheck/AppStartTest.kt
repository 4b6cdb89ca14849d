/*
 * Launches MainActivity under Robolectric and checks where a cold start lands. The rule chain
 * starts CruiseServer before the activity, so the activity's first start already sees the server
 * and any saved login. Without a login the first screen shows Settings; with one it shows the
 * dashboard title and has queued the unique daily price-check work.
 */
package com.belvito.rcpricecheck

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ApplicationProvider
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.CruiseServer

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    private var server: CruiseServer? = null
    private var savedLogin = false

    private val compose = createAndroidComposeRule<MainActivity>()

    /** The stand-ins (and a saved login, when a test asks for one) are set up before the activity starts. */
    @get:Rule
    val rules: RuleChain = standInsBefore(compose) { name ->
        server = this
        // The test is matched by its method name because this block runs before the test body, and
        // by then saving a login would come too late for the first screen.
        if (name.contains("SavedLogin")) saveLogin(ApplicationProvider.getApplicationContext(), true)
    }


    @Test
    fun freshStartLandsOnSettings() {
        compose.waitUntil(5_000) { compose.onAllNodes(androidx.compose.ui.test.hasText("Settings")).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun startWithSavedLoginLandsOnDashboard() {
        compose.waitUntil(5_000) { compose.onAllNodes(androidx.compose.ui.test.hasText("RC Price Check")).fetchSemanticsNodes().isNotEmpty() }
        // The start schedules the daily background check.
        org.junit.Assert.assertEquals(1, androidx.work.WorkManager.getInstance(compose.activity)
            .getWorkInfosForUniqueWork(com.belvito.rcpricecheck.worker.PriceCheckWorker.WORK_NAME).get().size)
    }
}
