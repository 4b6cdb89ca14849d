package com.belvito.rcpricecheck.ui.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Shapes
import androidx.compose.ui.unit.dp

/** Material 3 shapes with the app's corner radii. */
/**
 * Corner radii in dp, from extra small at 8 up to extra large at 28.
 */
val Shapes = Shapes(RoundedCornerShape(8.dp),
        RoundedCornerShape(12.dp),
        RoundedCornerShape(16.dp),
        RoundedCornerShape(20.dp),
        RoundedCornerShape(28.dp))
