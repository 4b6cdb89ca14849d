package com.belvito.rcpricecheck.data.export

/**
 * The sections a cruise export may include; the user picks them on the export screen.
 */
enum class ExportField {
    CABIN,
    GUESTS,
    RESERVATION_NUMBER,
    FARE_TYPE,
    CHECK_IN,
    PRICE,
    OBC_BALANCE,
    ITINERARY,
    ADD_ONS;

    /**
     * defaultOn is built from entries, so any new constant is on by default unless it is added to
     * the excluded set.
     */
    companion object {
        /** Selected when the screen opens: everything but guest names and the reservation number. */
        val defaultOn: Set<ExportField> = entries.toSet() - setOf(GUESTS, RESERVATION_NUMBER)
    }
}
