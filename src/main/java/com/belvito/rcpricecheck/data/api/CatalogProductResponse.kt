/*
 * Outer response wrapper; Gson leaves payload null when "payload" is missing.
 */
package com.belvito.rcpricecheck.data.api

import com.google.gson.annotations.SerializedName

data class CatalogProductResponse(@SerializedName("payload") val payload: CatalogProductPayload?)
