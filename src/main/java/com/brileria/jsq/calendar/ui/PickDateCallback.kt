/*
 * Makes a date-picker callback that stores the picked date as the range start or end, then
 * refreshes the range actions UI.
 */
package com.brileria.jsq.calendar.ui

import java.util.Calendar

private fun PickDateCallback(isStart: Boolean, activity: AuspiciousDeepAnalysisActivity): (Calendar) -> Unit = { picked: Calendar ->
    if (isStart) activity.selectedStartDate = picked else activity.selectedEndDate = picked
    activity.updateDateRangeActionsUi()
}
