package com.belvito.rcpricecheck.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.graphics.Color

// The Harbor brand colors of ColorKt in Material 3 roles.
private val LightColorScheme = lightColorScheme(
    primary = Color(ColorKt.HarborBlue.toULong()),
    primaryContainer = Color(ColorKt.HarborBlueContainer.toULong()),
    onPrimaryContainer = Color(ColorKt.HarborBlueOn.toULong()),
    background = Color(ColorKt.HarborBg.toULong()),
    onBackground = Color(ColorKt.HarborText.toULong()),
    surface = Color(ColorKt.HarborSurface.toULong()),
    onSurface = Color(ColorKt.HarborText.toULong()),
    surfaceVariant = Color(ColorKt.HarborSurfaceVariant.toULong()),
    onSurfaceVariant = Color(ColorKt.HarborTextDim.toULong()),
    outline = Color(ColorKt.HarborOutline.toULong()),
    tertiary = Color(ColorKt.HarborAmber.toULong()),
    tertiaryContainer = Color(ColorKt.HarborAmberContainer.toULong()),
    onTertiaryContainer = Color(ColorKt.HarborAmberOn.toULong()),
    error = Color(ColorKt.HarborRed.toULong()),
    errorContainer = Color(ColorKt.HarborRedContainer.toULong()),
    onErrorContainer = Color(ColorKt.HarborRedOn.toULong()),
)

// ColorKt has no dark brand colors: the dark theme keeps Material's dark scheme and RcColorsDark.
private val DarkColorScheme = darkColorScheme()

@Composable
fun RCPriceCheckTheme(darkTheme: Boolean, content: @Composable () -> Unit) {
    CompositionLocalProvider(LocalRcColors provides if (darkTheme) RcColorsDark else RcColorsLight) {
        MaterialTheme(
            colorScheme = if (darkTheme) DarkColorScheme else LightColorScheme,
            shapes = Shapes,
            content = content,
        )
    }
}
