package com.belvito.rcpricecheck.data.model

/** Schedule timing for an add-on product. Every field is optional. */
data class AddOnSchedule(
    val category: String? = null,
    val dateTime: String? = null,
    val meetingTime: String? = null,
    val endDateTime: String? = null,
    val dayOfCruise: Int? = null,
    val portLocation: String? = null,
    val durationInMins: Int? = null,
    val activityLevel: String? = null
) {
    /** Whether any timing or location detail is present. */
    val hasDetail: Boolean
        get() = dateTime != null || dayOfCruise != null ||
            !portLocation.isNullOrBlank() ||
            meetingTime != null || endDateTime != null ||
            durationInMins != null
}
