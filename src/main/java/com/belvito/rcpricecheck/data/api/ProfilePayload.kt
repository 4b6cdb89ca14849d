/*
 * Profile payload holding only the nullable loyalty information.
 */
package com.belvito.rcpricecheck.data.api

import com.google.gson.annotations.SerializedName

data class ProfilePayload(
    @SerializedName("loyaltyInformation") val loyaltyInformation: LoyaltyInfo?
)
