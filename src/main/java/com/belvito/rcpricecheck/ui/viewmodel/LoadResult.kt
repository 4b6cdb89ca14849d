package com.belvito.rcpricecheck.ui.viewmodel

/** Result of a load: an error, if any, the reads, and each line's auto-check decision. */
data class LoadResult(
    val error: String?,
    val reads: DashboardReads,
    /** Whether RC should be auto-checked after this load. */
    val autoCheckRC: Boolean,
    /** Whether Celebrity should be auto-checked after this load. */
    val autoCheckCeleb: Boolean,
)
