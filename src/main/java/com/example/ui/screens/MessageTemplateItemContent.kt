/*
 * Draws one message template row in a lazy list. It reads the title, message and colour pair at
 * the given index and shows them in a rounded, bordered card. A click passes the message and the
 * two shared state holders to onMessageTemplateClick.
 */
package com.example.ui.screens

import android.content.Context
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

class MessageTemplateItemContent(private val items: List<Triple<String, String, Pair<Color, Color>>>, private val context: Context, private val commsMessageText: MutableState<*>, private val commsActiveTab: MutableState<*>) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int): Unit {
        // The index must lie within items, or the access throws.
        val (title, message, colors) = items[index]
        // The pair's first colour fills the card, and the second, at 30% alpha, draws its border.
        Card(
            
            colors = CardDefaults.cardColors(containerColor = colors.first),
            border = BorderStroke(1.dp, colors.second.copy(alpha = 0.3f)),
            shape = RoundedCornerShape(12.dp),
            modifier = Modifier
                .fillMaxWidth()
                .clickable(onClick = remember(message, context) {
                    {
                    // Only message and context are keys of remember, so the lambda keeps the state
                    // holders of the instance that first built it.
                    onMessageTemplateClick(message, context, commsMessageText, commsActiveTab)
                }
                })
        ) {
            MessageTemplateCardContent(colors, title, message)
        }
    }
}
