/*
 * Keyboard action handler that submits the typed question through sendQuestionFromKeyboard. It
 * forwards the shared chat state and the KeyboardActionScope of the triggering action.
 */
package com.example.ui.components

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import kotlinx.coroutines.CoroutineScope

internal class SendTypedQuestionAction(
    val userQuestionInput: MutableState<String>,
    val chatMessages: SnapshotStateList<AiChatMessage>,
    val coroutineScope: CoroutineScope,
    val isAnsweringQuestion: MutableState<Boolean>,
    val listState: LazyListState,
    val schoolName: String,
    val financialContext: String,
    val analysisText: String
) : (KeyboardActionScope) -> Unit {
    override fun invoke(keyboardActionScope: KeyboardActionScope) {
        // Unlike SendSuggestionAction, this class captures no question string. Only the
        // userQuestionInput state is passed, so the callee sees whatever it holds when the action
        // fires.
        sendQuestionFromKeyboard(
            userQuestionInput,
            chatMessages,
            coroutineScope,
            isAnsweringQuestion,
            listState,
            schoolName,
            financialContext,
            analysisText,
            keyboardActionScope
        )
    }
}
