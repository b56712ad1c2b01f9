/*
 * Draws one selectable month chip in a lazy list. A click runs SelectMonthAction, which is built
 * from the chip's month and the shared selectedMonth state. The chip counts as selected when its
 * month equals selectedMonth.value, and that choice sets both its fill and border colors.
 */
package com.example.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
internal fun LazyItemScope.MonthChipItem(
    months: List<String>,
    selectedMonth: MutableState<String>,
    index: Int,
) {
    val month = months[index]
    val isSelected = month == selectedMonth.value
    val chipShape = RoundedCornerShape(8.dp)
    // Keyed on month, so the action is rebuilt when the month at this index changes; selectedMonth
    // is not a key.
    val onSelect = remember(month) { SelectMonthAction(month, selectedMonth) }
    Surface(
        modifier = Modifier
            .clip(chipShape)
            .clickable(onClick = onSelect),
        shape = chipShape,
        color = if (isSelected) Color(0xFF0F56E3) else Color(0xFF1E293B),
        border = BorderStroke(1.dp, if (isSelected) Color(0xFF38BDF8) else Color(0xFF334155)),
        content = MonthChipContent(isSelected, month),
    )
}
