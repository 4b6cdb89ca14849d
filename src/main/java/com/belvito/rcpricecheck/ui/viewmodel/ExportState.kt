package com.belvito.rcpricecheck.ui.viewmodel

import com.belvito.rcpricecheck.data.export.ExportCruise
import com.belvito.rcpricecheck.data.export.ExportField

/**
 * State of the export screen: the candidate cruises, the keys of the checked
 * ones, the chosen fields, and the time format.
 *
 * @param isLoading true until the candidate set has been assembled.
 */
data class ExportState(
    val isLoading: Boolean,
    val cruises: List<ExportCruise>,
    val selectedIds: Set<String>,
    val fields: Set<ExportField>,
    val use24Hour: Boolean,
) {
    /** The checked cruises, in list order. */
    val selectedCruises: List<ExportCruise> get() = cruises.filter { it.key in selectedIds }
}
