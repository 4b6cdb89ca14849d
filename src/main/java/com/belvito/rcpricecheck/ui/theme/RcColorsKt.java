package com.belvito.rcpricecheck.ui.theme;

import androidx.compose.runtime.ComposerImpl;
import androidx.compose.runtime.StaticProvidableCompositionLocal;
import androidx.compose.ui.graphics.Color;

import kotlin.jvm.functions.Function0;

public abstract class RcColorsKt {
    public static final RcColors RcColorsLight;
    public static final RcColors RcColorsDark;
    public static final StaticProvidableCompositionLocal LocalRcColors;

    static {
        // Both palettes use white for onGood.
        long white = Color.White;
        // Light values come from ColorKt; dark values are defined here.
        RcColorsLight = new RcColors(ColorKt.HarborGreen, white, ColorKt.HarborGreenContainer,
                ColorKt.HarborGreenOn, ColorKt.HarborTextFaint);
        long darkGood = androidx.compose.ui.graphics.ColorKt.Color(4282832544L);
        long darkGoodContainer = androidx.compose.ui.graphics.ColorKt.Color(4279382826L);
        long darkOnGoodContainer = androidx.compose.ui.graphics.ColorKt.Color(4288605901L);
        long darkFaint = androidx.compose.ui.graphics.ColorKt.Color(4285169817L);
        RcColorsDark = new RcColors(darkGood, white, darkGoodContainer, darkOnGoodContainer, darkFaint);
        // defaults to the light palette when nothing is provided
        Function0<RcColors> defaultColors = () -> RcColorsLight;
        // Static local: changing the provided value recomposes everything under the provider, not
        // only readers.
        LocalRcColors = new StaticProvidableCompositionLocal(defaultColors, (byte) 0);
    }

    /**
     * Must be called during composition; returns RcColorsLight when nothing is provided.
     */
    public static final RcColors getRcColors(ComposerImpl composer) {
        return (RcColors) composer.consume(LocalRcColors);
    }
}
