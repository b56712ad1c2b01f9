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

// Row of the grade picker list; highlights the selected grade.
internal class GradeItemContent(
    private val grades: List<String>,
    private val selectedGrade: MutableState<String>,
    private val showGradePickerDialog: MutableState<Boolean>,
) :
    @Composable() ((LazyItemScope, Int) -> Unit) {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // index comes from the lazy list and must be within grades, otherwise the lookup throws.
        val grade = grades[index]
        // Selection is by string equality, so duplicate grade labels would all highlight together.
        val isSelected = grade == selectedGrade.value
        // The clip uses the same 6.dp shape as the Surface so the click ripple stays inside the
        // rounded corners; remember keyed on grade keeps the click lambda until the row shows a
        // different grade.
        Surface(
            shape = RoundedCornerShape(6.dp),
            modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(6.dp)).clickable(onClick = remember(grade) { gradeItemClick(grade, selectedGrade, showGradePickerDialog) }),
            color = if (isSelected) Color(0xFF1E3A8A) else Color.Transparent,
            content = gradeItemBody(isSelected, grade, selectedGrade, showGradePickerDialog)
        )
        // Every row, including the last, is followed by a divider.
        HorizontalDivider(thickness = 0.5.dp, color = Color(0xFF1E293B))
    }
}
