/*
 * Holds a selected variant's code as read by Gson, possibly null.
 */
package com.belvito.rcpricecheck.data.api

import com.google.gson.annotations.SerializedName

data class SelectedVariant(
    @SerializedName("code") val code: String?
)
