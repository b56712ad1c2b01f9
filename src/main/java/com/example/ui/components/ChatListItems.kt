/*
 * Supplies the chat list body as a (LazyListScope) -> Unit, so it can be passed as lazy list
 * content. Invoking it calls populateChatItems with the captured fields, and the receiving scope
 * is appended last.
 */
package com.example.ui.components

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import kotlinx.coroutines.CoroutineScope

internal class ChatListItems(
    val suggestions: List<String>,
    val coroutineScope: CoroutineScope,
    val listState: LazyListState,
    val schoolName: String,
    val financialContext: String,
    val analysisText: String,
    val chatMessages: SnapshotStateList<AiChatMessage>,
    val isAnsweringQuestion: MutableState<Boolean>,
    val userQuestionInput: MutableState<String>
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        // The scope arrives with each call and is never stored, so one instance can serve any
        // number of invocations.
        populateChatItems(
            suggestions,
            coroutineScope,
            listState,
            schoolName,
            financialContext,
            analysisText,
            chatMessages,
            isAnsweringQuestion,
            userQuestionInput,
            scope
        )
    }
}
