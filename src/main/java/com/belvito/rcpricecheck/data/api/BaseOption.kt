package com.belvito.rcpricecheck.data.api

import com.google.gson.annotations.SerializedName

/** A base option and its selected variant. */
data class BaseOption(
    /** The user's current choice, or null when none is given. */
    @SerializedName("selected") val selected: SelectedVariant?
)
