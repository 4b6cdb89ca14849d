package com.belvito.rcpricecheck.data.repository

/**
 * A booking's All-Included / package add-on group.
 *
 * @param code group code of the package, may be null.
 * @param description the group's description.
 * @param amount the group's amount.
 */
public data class AllIncludedPackage(
    val code: String?,
    val description: String,
    val amount: Double
)
