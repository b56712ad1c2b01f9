/*
 * Renders one WhatsApp suggestion as small padded text. It is capped at two lines and ends in an
 * ellipsis, so a long suggestion never grows past two lines.
 */
package com.example.ui.screens

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.foundation.layout.padding
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

@Composable
internal fun whatsappSuggestionText(suggestion: String) {
    Text(
        text = suggestion,
        modifier = Modifier.padding(8.dp),
        style = MaterialTheme.typography.bodySmall,
        overflow = TextOverflow.Ellipsis,
        maxLines = 2
    )
}
