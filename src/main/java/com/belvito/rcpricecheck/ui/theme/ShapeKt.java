package com.belvito.rcpricecheck.ui.theme;

import androidx.compose.foundation.shape.RoundedCornerShapeKt;
import androidx.compose.material3.Shapes;

/** Material 3 shapes with the app's corner radii. */
public abstract class ShapeKt {
    /**
     * Corner radii in dp, from extra small at 8 up to extra large at 28.
     */
    public static final Shapes Shapes = new Shapes(RoundedCornerShapeKt.RoundedCornerShape_0680j_4(8.0F),
            RoundedCornerShapeKt.RoundedCornerShape_0680j_4(12.0F),
            RoundedCornerShapeKt.RoundedCornerShape_0680j_4(16.0F),
            RoundedCornerShapeKt.RoundedCornerShape_0680j_4(20.0F),
            RoundedCornerShapeKt.RoundedCornerShape_0680j_4(28.0F));
}
