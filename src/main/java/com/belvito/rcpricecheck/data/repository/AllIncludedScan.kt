package com.belvito.rcpricecheck.data.repository

/**
 * @param pkg the detected All-Included / package group, or null when none was found.
 * @param conclusive whether the result can be relied on.
 */
public data class AllIncludedScan(
    val pkg: AllIncludedPackage?,
    val conclusive: Boolean
)
