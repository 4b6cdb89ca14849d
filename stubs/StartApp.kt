// The start command (README): runs the app's MainActivity under Robolectric against the stand-ins
// (the stand-in server with its data, the keystore stand-in), then writes what the screen shows to
// target/start/screen.png and its visible texts to target/start/screen.txt. It is not a test; the
// test run leaves it out (its name matches none of surefire's test patterns).
package stubs

import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.view.PixelCopy
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.isRoot
import androidx.core.content.edit
import androidx.test.core.app.ApplicationProvider
import com.belvito.rcpricecheck.MainActivity
import com.belvito.rcpricecheck.data.local.CredentialManager
import com.belvito.rcpricecheck.data.repository.RCRepository
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.rules.TestRule
import org.junit.runner.RunWith
import org.junit.runners.model.Statement
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    private val server = CruiseServer()
    private val compose = createAndroidComposeRule<MainActivity>()

    /** Before the activity starts: stand-ins up, and with -Dstart.signedIn=true both stand-in logins saved. */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(TestRule { base, _ ->
        object : Statement() {
            override fun evaluate() {
                AndroidKeyStoreStub.install()
                RCRepository.baseUrl = server.start().baseUrl
                println("Stand-in server at ${server.baseUrl}")
                if (System.getProperty("start.signedIn") == "true") {
                    CredentialManager(ApplicationProvider.getApplicationContext()).prefs.edit {
                        putString("rc_email", "alex.rivera@example.com").putString("rc_password", "Anchors-Aweigh-1")
                        putString("cc_email", "jordan.blake@example.com").putString("cc_password", "Santorini-Sunset-2")
                    }
                }
                try { base.evaluate() } finally { server.stop() }
            }
        }
    }).around(compose)

    @Test
    fun start() {
        // The splash hands over to the first screen; loads against the stand-in finish meanwhile.
        val until = System.currentTimeMillis() + (System.getProperty("start.seconds")?.toLong() ?: 4) * 1000
        while (System.currentTimeMillis() < until) {
            Thread.sleep(100)
            shadowOf(Looper.getMainLooper()).idle()
            compose.mainClock.advanceTimeBy(100)
        }
        compose.waitForIdle()
        val out = File("target/start").apply { mkdirs() }
        val texts = mutableListOf<String>()
        fun collect(node: SemanticsNode) {
            node.config.getOrNull(SemanticsProperties.Text)?.forEach { texts += it.text }
            node.config.getOrNull(SemanticsProperties.EditableText)?.let { texts += it.text }
            node.children.forEach(::collect)
        }
        // The screen and, when one is open, a dialog (e.g. the update offer) each have a root.
        compose.onAllNodes(isRoot()).fetchSemanticsNodes().forEach(::collect)
        File(out, "screen.txt").writeText(texts.joinToString("\n") + "\n")

        val window = compose.activity.window
        val view = window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        PixelCopy.request(window, bitmap, {}, Handler(Looper.getMainLooper()))
        shadowOf(Looper.getMainLooper()).idle()
        File(out, "screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen texts:\n" + texts.joinToString("\n"))
        println("Wrote ${File(out, "screen.png").absolutePath} and screen.txt")
    }
}
