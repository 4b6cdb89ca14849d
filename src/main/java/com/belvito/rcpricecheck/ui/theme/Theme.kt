/*
 * Builds the app theme from a light Material 3 scheme mapped from HarborColors, a default dark
 * scheme, and the matching RcColors palette. RCPriceCheckTheme picks all of them from one
 * darkTheme flag, so the MaterialTheme colors and rcColors always switch together.
 */
package com.belvito.rcpricecheck.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.graphics.Color

// The Harbor brand colors of HarborColors in Material 3 roles.
private val LightColorScheme = lightColorScheme(
    primary = Color(HarborColors.HarborBlue.toULong()),
    primaryContainer = Color(HarborColors.HarborBlueContainer.toULong()),
    onPrimaryContainer = Color(HarborColors.HarborBlueOn.toULong()),
    background = Color(HarborColors.HarborBg.toULong()),
    onBackground = Color(HarborColors.HarborText.toULong()),
    surface = Color(HarborColors.HarborSurface.toULong()),
    onSurface = Color(HarborColors.HarborText.toULong()),
    surfaceVariant = Color(HarborColors.HarborSurfaceVariant.toULong()),
    onSurfaceVariant = Color(HarborColors.HarborTextDim.toULong()),
    outline = Color(HarborColors.HarborOutline.toULong()),
    tertiary = Color(HarborColors.HarborAmber.toULong()),
    tertiaryContainer = Color(HarborColors.HarborAmberContainer.toULong()),
    onTertiaryContainer = Color(HarborColors.HarborAmberOn.toULong()),
    error = Color(HarborColors.HarborRed.toULong()),
    errorContainer = Color(HarborColors.HarborRedContainer.toULong()),
    onErrorContainer = Color(HarborColors.HarborRedOn.toULong()),
)

// HarborColors has no dark brand colors: the dark theme keeps Material's dark scheme and RcColorsDark.
private val DarkColorScheme = darkColorScheme()

@Composable
fun RCPriceCheckTheme(darkTheme: Boolean, content: @Composable () -> Unit) {
    // The palette provider wraps MaterialTheme, so content reads the RcColors that match the
    // chosen scheme. LocalRcColors is static, so flipping darkTheme recomposes the whole subtree
    // below it.
    CompositionLocalProvider(LocalRcColors provides if (darkTheme) RcColorsDark else RcColorsLight) {
        // Shapes supplies the app's corner radii, while typography is left at Material's default.
        MaterialTheme(
            colorScheme = if (darkTheme) DarkColorScheme else LightColorScheme,
            shapes = Shapes,
            content = content,
        )
    }
}
