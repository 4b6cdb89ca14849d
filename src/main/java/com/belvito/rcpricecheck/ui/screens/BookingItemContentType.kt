package com.belvito.rcpricecheck.ui.screens

import com.belvito.rcpricecheck.data.api.Reservation

/**
 * Maps a list index to a content type. Every valid index yields null, so all items share one type.
 */
class BookingItemContentType(
    private val items: List<Reservation>
) : Function1<Int, Any?> {
    // Reads the item at the index (failing on a bad index) and reports no content type.
    override operator fun invoke(index: Int): Any? {
        // The lookup exists only to throw on a bad index; its value is unused.
        items[index]
        return null
    }
}
