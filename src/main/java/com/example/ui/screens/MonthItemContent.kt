/*
 * Renders one month row of a lazy list from its index, filling it blue when the month equals the
 * shared selected value and drawing a thin divider beneath. Clicks go to monthItemClick and the
 * body to monthItemBody, both given the month and the two shared states.
 */
package com.example.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

// Row of the month picker list; highlights the selected month.
internal class MonthItemContent(
    private val months: List<String>,
    private val selectedMonth: MutableState<String>,
    private val showMonthPickerDialog: MutableState<Boolean>,
) :
    @Composable() ((LazyItemScope, Int) -> Unit) {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // index comes from the lazy list and must be within months, otherwise the lookup throws.
        val month = months[index]
        // Reading selectedMonth here ties the row to that state, so a new selection recomposes and
        // recolors it.
        val isSelected = month == selectedMonth.value
        // The clip shares the Surface's 8.dp shape to keep the click ripple inside the rounded
        // corners.
        Surface(
            shape = RoundedCornerShape(8.dp),
            modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(8.dp)).clickable(onClick = remember(month) { monthItemClick(month, selectedMonth, showMonthPickerDialog) }),
            color = if (isSelected) Color(0xFF1E3A8A) else Color.Transparent,
            content = monthItemBody(isSelected, month, selectedMonth, showMonthPickerDialog)
        )
        HorizontalDivider(thickness = 0.5.dp, color = Color(0xFF1E293B))
    }
}
