/*
 * Renders one suggestion as small text with fixed padding, color and size; only the text varies
 * from one instance to the next.
 */
package com.example.ui.components

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class SuggestionLabel(
    val suggestion: String
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Padding is applied inside the label: 10dp left and right and 5dp top and bottom.
        Text(
            modifier = Modifier.padding(horizontal = 10.dp, vertical = 5.dp),
            color = Color(0xFFCBD5E1),
            fontSize = 11.sp,
            text = suggestion
        )
    }
}
