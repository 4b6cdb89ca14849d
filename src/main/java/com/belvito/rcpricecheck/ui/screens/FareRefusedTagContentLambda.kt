// Class 1 draws a text-field cursor handle, which reaches foundation internals.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.belvito.rcpricecheck.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSizeIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.text.CursorHandleHeight
import androidx.compose.foundation.text.CursorHandleWidth
import androidx.compose.foundation.text.selection.LocalTextSelectionColors
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import com.belvito.rcpricecheck.data.api.CabinUnavailableReason

/**
 * One class serves three composable bodies; classId picks which branch of invoke runs, and each
 * constructor fixes it together with what captured holds.
 */
class FareRefusedTagContentLambda {
    val classId: Byte
    val packedValue: Long
    val captured: Any?

    constructor(packedValue: Long, modifier: Modifier) {
        this.classId = 1
        this.packedValue = packedValue
        this.captured = modifier
    }

    /**
     * The trailing Int only distinguishes this overload from the others and is never stored.
     */
    constructor(packedValue: Long, cabinUnavailableReason: CabinUnavailableReason, i: Int) {
        this.classId = 2
        this.packedValue = packedValue
        this.captured = cabinUnavailableReason
    }

    constructor(mutableState: MutableState<*>, packedValue: Long) {
        this.classId = 0
        this.captured = mutableState
        this.packedValue = packedValue
    }

    @Composable
    operator fun invoke() {
        when (classId.toInt()) {
            0 -> {
                @Suppress("UNCHECKED_CAST")
                val mutableState = captured as MutableState<Boolean>
                    val role = Role.Button
                    // The click handler is rebuilt only when the state object itself changes, so
                    // recompositions reuse one instance.
                val onClick = remember(mutableState) { { mutableState.value = true } }
                    val companion = Modifier.Companion
                val modifier = companion.clickable(onClickLabel = "Explain", role = role, onClick = onClick)
                    .padding(10.dp, 4.dp)
                    val vertical = Alignment.Companion.CenterVertically
                Row(modifier, Arrangement.spacedBy(4.dp), vertical) {
                    // The warning icon is drawn at 14 dp and tinted with packedValue, so in this
                    // branch packedValue is a colour, not a size.
                    Icon(Icons.Default.Warning, null, companion.size(14.dp), tint = Color(packedValue.toULong()))
                    Text("Check deferred", maxLines = 1, style = MaterialTheme.typography.labelMedium)
                }
            }
            1 -> {
                val modifier = captured as Modifier
                    // 9205357640488583168L is the packed form of an unspecified DpSize
                    if (packedValue != 9205357640488583168L) {
                    val sizedModifier = modifier.requiredSizeIn(DpSize(packedValue).width, DpSize(packedValue).height)
                    Box(sizedModifier, Alignment.TopCenter) {
                        DefaultCursorHandle()
                    }
                } else {
                    DefaultCursorHandle(modifier)
                }
            }
            else -> {
                val cabinUnavailableReason = captured as CabinUnavailableReason
                CabinSoldOutNotice(packedValue, cabinUnavailableReason)
            }
        }
    }
}

/** The cursor handle's drop: foundation draws it in a private function, so this draws its round end in the handle colour. */
@Composable
private fun DefaultCursorHandle(modifier: Modifier = Modifier) {
    val color = LocalTextSelectionColors.current.handleColor
    Spacer(modifier.size(CursorHandleWidth, CursorHandleHeight).drawBehind {
        drawCircle(color, size.width / 2, Offset(size.width / 2, size.height - size.width / 2))
    })
}
