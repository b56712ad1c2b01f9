/*
 * Wraps the inputs of the dialog's loading or error state as a composable lambda object, and
 * invoking it hands every field, in declaration order, to buildLoadingOrErrorContent. Chat state
 * is held in snapshot containers shared by reference. The answering flag and the text fields are
 * fixed values captured at construction.
 */
package com.example.ui.components

import android.content.Context
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import kotlinx.coroutines.CoroutineScope

/**
 * Same field shape as ChatDialogContent but renders through buildLoadingOrErrorContent; the
 * two classes must stay in step when a field is added.
 */
internal class LoadingOrErrorDialogContent(
    val answering: Boolean,
    val userQuestion: String,
    val coroutineScope: CoroutineScope,
    val listState: LazyListState,
    val schoolName: String,
    val financialContext: String,
    val errorText: String,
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
        // errorText sits in the seventh position, the slot ChatDialogContent fills with
        // analysisText. Because six String arguments are passed positionally, a mismatched order
        // would compile silently.
        buildLoadingOrErrorContent(
            answering,
            userQuestion,
            coroutineScope,
            listState,
            schoolName,
            financialContext,
            errorText,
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
