/*
 * Click handler for one suggestion: invoking it sends the captured suggestion text as a question
 * through sendQuestion, along with the shared chat state.
 */
package com.example.ui.components

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import kotlinx.coroutines.CoroutineScope

internal class SendSuggestionAction(
    val suggestion: String,
    val chatMessages: SnapshotStateList<AiChatMessage>,
    val coroutineScope: CoroutineScope,
    val isAnsweringQuestion: MutableState<Boolean>,
    val userQuestionInput: MutableState<String>,
    val listState: LazyListState,
    val schoolName: String,
    val financialContext: String,
    val analysisText: String
) : () -> Unit {
    /**
     * The suggestion goes last, after analysisText; both are Strings, so swapping them would still
     * compile.
     */
    override fun invoke() = sendQuestion(
        chatMessages,
        coroutineScope,
        isAnsweringQuestion,
        userQuestionInput,
        listState,
        schoolName,
        financialContext,
        analysisText,
        suggestion
    )
}
