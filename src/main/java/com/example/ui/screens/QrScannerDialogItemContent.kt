package com.example.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.data.models.Student
import java.util.Locale

// One student row in the list; tapping it handles the student's code like scanned content.
class QrScannerDialogItemContent(
    private val items: List<Student>,
    private val students: List<Student>,
    private val scannedResultText: MutableState<String>,
    private val matchedStudent: MutableState<Student?>
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        // Throws when index is outside items, so items must be the same list the lazy list was
        // sized from.
        val student = items[index]
        // Short code: first five characters of the remote id, or the local id when the remote id is shorter
        val shortCode = if (student.remoteId.length >= 5) {
            // Root locale keeps uppercasing stable across device languages; "ab12cd" gives
            // "AB12C".
            student.remoteId.take(5).uppercase(Locale.ROOT)
        } else {
            // A remote id of four or fewer characters falls back to the local id, so the shown
            // code then has a different form.
            student.id.toString()
        }
        // Keyed on students and shortCode so the handler is rebuilt when either changes; the two
        // MutableStates are not keys and the first ones captured are kept.
        val onClick = remember(students, shortCode) {
            QrScannerDialogStudentClick(shortCode, students, scannedResultText, matchedStudent)
        }
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(onClick = onClick)
                .padding(horizontal = 4.dp, vertical = 6.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = student.firstName + " " + student.lastName,
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.bodyMedium
            )
            // Shows "#AB12C • " followed by the grade, the same code a tap processes.
            Text(
                text = "#" + shortCode + " \u2022 " + student.grade,
                color = MaterialTheme.colorScheme.primary,
                style = MaterialTheme.typography.bodySmall
            )
        }
        // Divider after every row, the last one included.
        HorizontalDivider(
            color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.5f)
        )
    }
}
