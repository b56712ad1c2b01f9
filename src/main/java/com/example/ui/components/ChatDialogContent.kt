/*
 * Packages every input of the chat dialog into an object usable where a composable lambda is
 * expected. Invoking it forwards all sixteen fields to buildDialogContent in declaration order.
 * Chat messages, the answering flag and typed input travel as snapshot containers, so the callee
 * and every other holder see the same updates.
 */
package com.example.ui.components

import android.content.Context
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import kotlinx.coroutines.CoroutineScope

internal class ChatDialogContent(
    val answering: Boolean,
    val userQuestion: String,
    val coroutineScope: CoroutineScope,
    val listState: LazyListState,
    val schoolName: String,
    val financialContext: String,
    val analysisText: String,
    val onDismiss: () -> Unit,
    val titleText: String,
    val subtitleText: String,
    val context: Context,
    val onReset: () -> Unit,
    val chatMessages: SnapshotStateList<AiChatMessage>,
    val isAnsweringQuestion: MutableState<Boolean>,
    val suggestions: List<String>,
    val userQuestionInput: MutableState<String>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Arguments are positional and six of them are Strings, so reordering buildDialogContent's
        // parameters would still compile while swapping text such as schoolName and analysisText.
        buildDialogContent(
            answering,
            userQuestion,
            coroutineScope,
            listState,
            schoolName,
            financialContext,
            analysisText,
            onDismiss,
            titleText,
            subtitleText,
            context,
            onReset,
            chatMessages,
            isAnsweringQuestion,
            suggestions,
            userQuestionInput
        )
    }
}
