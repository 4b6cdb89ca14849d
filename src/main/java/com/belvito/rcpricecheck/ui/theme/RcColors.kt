package com.belvito.rcpricecheck.ui.theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

/**
 * The semantic success palette, used alongside the Material 3 color scheme. Each value
 * is a packed Compose color.
 *
 * A data class: colors compare as their raw packed long values, field by field; the hash covers
 * the same five fields that equals compares, using the multiply-by-31 scheme; toString prints each
 * field as a Compose color rather than a raw long.
 */
data class RcColors(
    /**
     * good and onGood are a pair, as are goodContainer and onGoodContainer; faint stands alone.
     */
    val good: Color,
    val onGood: Color,
    val goodContainer: Color,
    val onGoodContainer: Color,
    val faint: Color,
)

// Both palettes use white for onGood.
// Light values come from HarborColors; dark values are defined here.
val RcColorsLight = RcColors(Color(HarborColors.HarborGreen.toULong()), Color.White,
        Color(HarborColors.HarborGreenContainer.toULong()), Color(HarborColors.HarborGreenOn.toULong()),
        Color(HarborColors.HarborTextFaint.toULong()))
/**
 * Dark values are raw packed ARGB longs in the same field order as the constructor: good, onGood,
 * goodContainer, onGoodContainer and faint.
 */
val RcColorsDark = RcColors(Color(4282832544L), Color.White, Color(4279382826L), Color(4288605901L),
        Color(4285169817L))

// Static local: changing the provided value recomposes everything under the provider, not
// only readers.
// defaults to the light palette when nothing is provided
val LocalRcColors = staticCompositionLocalOf { RcColorsLight }

/**
 * Must be called during composition; returns RcColorsLight when nothing is provided.
 */
val rcColors: RcColors
    /**
     * RCPriceCheckTheme provides the light or dark palette. Outside that theme, readers always get
     * RcColorsLight.
     */
    @Composable get() = LocalRcColors.current
