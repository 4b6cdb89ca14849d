package com.belvito.rcpricecheck.ui.screens

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

import com.belvito.rcpricecheck.data.model.AddOnSchedule
import com.belvito.rcpricecheck.ui.theme.LocalRcColors

/** Add-on schedule drawn in the "good" container colors. */
internal fun goodAddOnScheduleContent(schedule: AddOnSchedule): @Composable AnimatedVisibilityScope.() -> Unit = {
    val holdColor = LocalRcColors.current.onGoodContainer
    AddOnScheduleSection(
        schedule = schedule,
        muted = holdColor.copy(alpha = 0.7f),
        full = holdColor
    )
}

/** Add-on schedule drawn in the default surface colors. */
internal fun addOnScheduleContent(schedule: AddOnSchedule): @Composable AnimatedVisibilityScope.() -> Unit = {
    AddOnScheduleSection(
        schedule = schedule,
        muted = MaterialTheme.colorScheme.onSurfaceVariant,
        full = MaterialTheme.colorScheme.onSurface
    )
}
