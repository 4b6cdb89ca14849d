package com.belvito.rcpricecheck.ui.screens

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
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
) : Function2<Composer?, Int?, Unit> {

    private var variant: Int = 1

    /**
     * This has the same parameter types as the primary constructor with room and fare swapped.
     * That order alone selects variant 0.
     */
    constructor(room: CabinRoomResult, fare: CabinFareData, number: Int?, amount: Long?, text: String, flags: Int) :
        this(fare, room, number, amount, text, flags) {
        variant = 0
    }

    /**
     * p2 is ignored, and the flags always reach the callee with bit 0 set.
     */
    override fun invoke(p1: Composer?, p2: Int?): Unit = when (variant) {
        // Here the flags come first and the composer second.
        0 -> CabinCurrentOnly(
            updateChangedFlags(flags or 0b0001),
            p1!!,
            fare, room, number, amount, text
        )

        else -> CabinComparisonResult(
            updateChangedFlags(flags or 0b0001),
            p1!!,
            fare, room, number, amount, text
        )
    }

}
