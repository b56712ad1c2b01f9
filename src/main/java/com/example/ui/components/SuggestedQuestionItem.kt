/*
 * Renders one suggested question as a rounded, bordered chip with a small sparkle icon beside the
 * question text. The suggestion is looked up by index in the given list. A tap builds a
 * SendSuggestionAction from that suggestion, the shared chat list, the answering and input state
 * holders, the scroll state and the three context strings, then invokes the result at once. The
 * click lambda is remembered with only the scope, list state, context strings and suggestion as
 * keys, so it keeps the message list and state holders it captured until one of those keys
 * changes.
 */
package com.example.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import kotlinx.coroutines.CoroutineScope

/**
 * Declared on LazyItemScope, so it can only be called from inside a lazy list's item content.
 */
@Composable
fun LazyItemScope.SuggestedQuestionItem(
    suggestions: List<String>,
    index: Int,
    coroutineScope: CoroutineScope,
    listState: LazyListState,
    financialContext: String,
    analysisText: String,
    schoolName: String,
    chatMessages: SnapshotStateList<AiChatMessage>,
    isAnsweringQuestion: MutableState<Boolean>,
    userQuestionInput: MutableState<String>
) {
    // Throws IndexOutOfBoundsException if index is outside suggestions, so callers must pass an index
    // taken from the same list.
    val suggestion = suggestions[index]
    // Clipping comes before clickable in the chain, so the press ripple stays inside the 14 dp
    // rounded corners.
    Surface(
        modifier = Modifier
            .clip(RoundedCornerShape(14.dp))
            .clickable(
                onClick = remember(coroutineScope, listState, financialContext, analysisText, schoolName, suggestion) {
                    {
                        // A fresh action is built on every tap, and the function it returns is
                        // called immediately.
                        SendSuggestionAction(
                            suggestion,
                            chatMessages,
                            coroutineScope,
                            isAnsweringQuestion,
                            userQuestionInput,
                            listState,
                            schoolName,
                            financialContext,
                            analysisText
                        )()
                    }
                }
            ),
        shape = RoundedCornerShape(14.dp),
        color = Color(0xFF1E293B),
        border = BorderStroke(1.dp, Color(0xFF334155))
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 14.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // A null contentDescription marks the icon as decorative, so accessibility services
            // skip it.
            Icon(
                imageVector = Icons.Default.AutoAwesome,
                contentDescription = null,
                tint = Color(0xFF26bdb7),
                modifier = Modifier.size(16.dp)
            )
            // Center alignment only shows when a long suggestion wraps, because the Row sizes the
            // text to its content.
            Text(
                text = suggestion,
                color = Color(0xFFc9d2ee),
                fontSize = 13.sp,
                fontWeight = FontWeight.Medium,
                textAlign = TextAlign.Center
            )
        }
    }
}
