/*
 * Holds each color as a static final long, set once when the class loads; the class is abstract
 * and has only static fields, so it serves purely as a namespace.
 */
package com.belvito.rcpricecheck.ui.theme;

/**
 * The fixed brand colors the app's palettes are built from.
 */
public abstract class HarborColors {
    /**
     * Compose's Color is an inline value class, so Java sees it as a long; Color(Long) takes the
     * ARGB literal and returns Compose's packed form, so these fields are not ARGB ints and belong
     * only where a Color value is expected.
     */
    public static final long HarborBlue = androidx.compose.ui.graphics.ColorKt.Color(4281297880L);
    public static final long HarborBlueContainer = androidx.compose.ui.graphics.ColorKt.Color(4293324796L);
    public static final long HarborBlueOn = androidx.compose.ui.graphics.ColorKt.Color(4280044190L);
    public static final long HarborBg = androidx.compose.ui.graphics.ColorKt.Color(4294310140L);
    public static final long HarborSurface = androidx.compose.ui.graphics.ColorKt.Color(4294967295L);
    public static final long HarborSurfaceVariant = androidx.compose.ui.graphics.ColorKt.Color(4293850106L);
    public static final long HarborText = androidx.compose.ui.graphics.ColorKt.Color(4279576123L);
    public static final long HarborTextDim = androidx.compose.ui.graphics.ColorKt.Color(4284115840L);
    public static final long HarborTextFaint = androidx.compose.ui.graphics.ColorKt.Color(4287865267L);
    public static final long HarborOutline = androidx.compose.ui.graphics.ColorKt.Color(4293192692L);
    /**
     * Amber, Red and Green repeat Blue's layout of a base color plus a Container and an On
     * variant.
     */
    public static final long HarborAmber = androidx.compose.ui.graphics.ColorKt.Color(4289295882L);
    public static final long HarborAmberContainer = androidx.compose.ui.graphics.ColorKt.Color(4294701270L);
    public static final long HarborAmberOn = androidx.compose.ui.graphics.ColorKt.Color(4286206984L);
    public static final long HarborRed = androidx.compose.ui.graphics.ColorKt.Color(4291311915L);
    public static final long HarborRedContainer = androidx.compose.ui.graphics.ColorKt.Color(4294698980L);
    public static final long HarborRedOn = androidx.compose.ui.graphics.ColorKt.Color(4287243290L);
    public static final long HarborGreen = androidx.compose.ui.graphics.ColorKt.Color(4280257115L);
    public static final long HarborGreenContainer = androidx.compose.ui.graphics.ColorKt.Color(4293129450L);
    public static final long HarborGreenOn = androidx.compose.ui.graphics.ColorKt.Color(4279066170L);
}
