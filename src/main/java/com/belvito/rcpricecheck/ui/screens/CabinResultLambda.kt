/*
 * Holds a cabin fare, room result and optional number, amount and text so `invoke` can replay a
 * cabin result composable. The primary constructor selects `CabinComparisonResult`. The secondary
 * one, taking room before fare, selects `CabinCurrentOnly`.
 */
package com.belvito.rcpricecheck.ui.screens

import androidx.compose.runtime.Composable
import com.belvito.rcpricecheck.data.api.CabinFareData
import com.belvito.rcpricecheck.data.api.CabinRoomResult

// Restart lambda for [CabinCurrentOnly] (variant 0) and [CabinComparisonResult] (variant 1).
class CabinResultLambda(
    private val fare: CabinFareData,
    private val room: CabinRoomResult,
    private val number: Int?,
    private val amount: Long?,
    private val text: String,
    private val flags: Int
) {

    private var variant: Int = 1

    /**
     * Only the swapped parameter order tells this overload apart from the primary one. The primary
     * constructor runs first, then `variant` is overwritten with 0.
     */
    constructor(room: CabinRoomResult, fare: CabinFareData, number: Int?, amount: Long?, text: String, flags: Int) :
        this(fare, room, number, amount, text, flags) {
        variant = 0
    }

    @Composable
    operator fun invoke(): Unit = when (variant) {
        0 -> CabinCurrentOnly(
            fare, room, number, amount, text
        )

        else -> CabinComparisonResult(
            fare, room, number, amount, text
        )
    }

}
