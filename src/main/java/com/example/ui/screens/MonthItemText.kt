/*
 * Shows one month label whose weight and color depend on whether that month is the selected one.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun MonthItemText(month: String, isSelected: Boolean) {
    // A selected month is bold white; any other month uses normal weight and the fixed ARGB color
    // below, so the selection stands out.
    val fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal
    val textColor = if (isSelected) Color.White else Color(0xFFCBD5E1)
    Text(
        text = month,
        color = textColor,
        fontSize = 11.5.sp,
        fontWeight = fontWeight,
        modifier = Modifier.padding(horizontal = 10.dp, vertical = 6.dp)
    )
}
