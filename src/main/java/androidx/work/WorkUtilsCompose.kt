/*
 * Thin Kotlin wrappers that let Java code use Compose's inline value types: setting and
 * reconciling a node through Updater, turning a packed color into text, and restoring a draw
 * context's canvas and size.
 */
package androidx.work

import androidx.compose.runtime.Composer
import androidx.compose.runtime.Updater
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawContext

// The WorkUtils helpers over Compose's inline classes (Updater, Color, Size), whose calls Java can't name.

fun <T> initAndReconcile(value: Int, composerImpl: Composer, setModifier: T.(Int) -> Unit, composerImpl2: Composer, onCommitAffectingLayout: T.() -> Unit) {
    Updater<T>(composerImpl).set(value, setModifier)
    Updater<T>(composerImpl2).reconcile(onCommitAffectingLayout)
}

fun appendColorString(color: Long, stringBuilder: StringBuilder, str: String) {
    // The Long is reinterpreted bit for bit as the ULong that Color packs its channels and color
    // space into.
    stringBuilder.append(Color(color.toULong()).toString()).append(str)
}

fun restoreAndSetSize(drawContext: DrawContext, size: Long) {
    drawContext.canvas.restore()
    drawContext.size = Size(size)
}
