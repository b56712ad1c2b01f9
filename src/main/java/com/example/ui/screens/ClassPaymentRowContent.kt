/*
 * Renders one row of a class payment table inside a lazy list item, followed by a thin divider.
 * The row shows the order number, student name, paid amount, remaining amount and payment date.
 * Both amounts go through the caller's NumberFormat and are colored by whether they are above
 * zero. The number and date columns have fixed widths, while the name and amount columns split the
 * leftover width by weight.
 */
package com.example.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.ui.util.ClassPaymentRow

import java.text.NumberFormat

@Composable
internal fun LazyItemScope.ClassPaymentRowContent(
    rows: List<ClassPaymentRow>,
    numberFormat: NumberFormat,
    index: Int
) {
    // Throws if index is outside rows, so callers must pass an index taken from the same list.
    val row = rows[index]
    // The stripe shade comes from orderNumber parity, not from index: order 2 gets the lighter
    // shade and order 3 the darker one, so the striping follows the numbering rather than list
    // position.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(if (row.orderNumber % 2 == 0) Color(0xFF1E293B) else Color(0xFF0F172A))
            .padding(horizontal = 10.dp, vertical = 9.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A fixed 30dp width keeps the numbers aligned from row to row.
        Text(
            text = row.orderNumber.toString(),
            modifier = Modifier.width(30.dp),
            color = Color(0xFF94A3B8),
            fontSize = 11.sp,
            textAlign = TextAlign.Center
        )
        // The weights total 3.3 (1.3 + 1 + 1), so the name gets about 39% of the width left after
        // the fixed columns and padding.
        Text(
            text = row.studentName,
            modifier = Modifier.weight(1.3f),
            color = Color.White,
            fontSize = 12.sp,
            fontWeight = FontWeight.SemiBold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
        // Green only when something was paid; zero or a negative amount shows grey.
        Text(
            text = numberFormat.format(row.paidAmount),
            modifier = Modifier.weight(1f),
            color = if (row.paidAmount > 0) Color(0xFF34D399) else Color(0xFF94A3B8),
            fontSize = 11.5.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.End
        )
        // Red while anything is still owed; zero or below shows green.
        Text(
            text = numberFormat.format(row.remainingAmount),
            modifier = Modifier.weight(1f),
            color = if (row.remainingAmount > 0) Color(0xFFF87171) else Color(0xFF34D399),
            fontSize = 11.5.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.End
        )
        // "-" marks a missing date and is drawn dimmer; any other string gets the lighter color.
        Text(
            text = row.paymentDate,
            modifier = Modifier.width(76.dp),
            color = if (row.paymentDate != "-") Color(0xFFCBD5E1) else Color(0xFF64748B),
            fontSize = 10.5.sp,
            textAlign = TextAlign.End
        )
    }
    // Emitted after the Row for every item, including the last one.
    HorizontalDivider(thickness = 0.5.dp, color = Color(0xFF334155))
}
