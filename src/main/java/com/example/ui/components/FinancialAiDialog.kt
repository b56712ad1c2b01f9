/*
 * Compose dialog where FinancialAiApi analyses the school's finances and the user then asks
 * questions about them in a chat. FinancialAiDialog owns all the state. A LaunchedEffect keyed on
 * a round counter fetches the analysis; LoadingOrErrorDialogContent shows until it arrives, and
 * ChatDialogContent shows afterwards. The messages, input text and answering flag are passed down
 * as mutable state holders, so sendQuestion writes into the same objects the dialog reads.
 * Resetting clears the chat and bumps the round, which reruns the analysis. The footer copies or
 * shares a transcript of the analysis and every message.
 */
package com.example.ui.components

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonColors
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.example.utils.FinancialAiApi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.launch

/** One chat bubble: the user's question or the AI's answer. */
data class AiChatMessage(val text: String, val isUser: Boolean)

/** AI helper on the school's finances: analysis of the context on open, then a chat about it. */
@Composable
fun FinancialAiDialog(schoolName: String, financialContext: String, onDismiss: () -> Unit) {
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    val listState = rememberLazyListState()
    /**
     * These are kept as state objects rather than delegated values, so helpers outside this
     * composable can both read and write them.
     */
    val chatMessages = remember { mutableStateListOf<AiChatMessage>() }
    val isAnsweringQuestion = remember { mutableStateOf(false) }
    val userQuestionInput = remember { mutableStateOf("") }
    /**
     * This is null while loading or after a failure. A non-null value switches the dialog to the
     * chat screen.
     */
    var analysis by remember { mutableStateOf<String?>(null) }
    var error by remember { mutableStateOf<String?>(null) }
    /**
     * Reset and retry bump this counter, and each change restarts the analysis effect below.
     */
    var round by remember { mutableIntStateOf(0) }
    val suggestions = remember {
        listOf(
            "Quel est mon solde actuel ?",
            "Quel est le total des dépenses ?",
            "Combien reste-t-il à percevoir sur les frais de scolarité ?",
            "Quelles sont les principales dépenses ?"
        )
    }
    /**
     * Because it is keyed on round, the effect runs on first composition and again after every
     * increment, cancelling any run still in progress. Both values are cleared first, so the
     * loading screen shows during the request.
     */
    LaunchedEffect(round) {
        analysis = null
        error = null
        // This first request passes empty analysis and question strings, while sendQuestion passes
        // both. Any throwable is caught and kept in result.
        val result = runCatching { FinancialAiApi.ask(schoolName, financialContext, "", "") }
        // The dialog's state is written on the main thread whatever the effect's dispatcher, as its question sending does
        withContext(Dispatchers.Main) { result.onSuccess { analysis = it }.onFailure { error = it.message ?: "Erreur inconnue" } }
    }
    /**
     * Clears the chat and the input, then bumps round so the effect reruns and the dialog drops
     * back to the loading screen.
     */
    val onReset: () -> Unit = {
        chatMessages.clear()
        userQuestionInput.value = ""
        round++
    }
    val titleText = "Assistant financier IA"
    /**
     * A blank school name reads as "l'école" in the subtitle.
     */
    val subtitleText = "Analyse des finances de ${schoolName.ifBlank { "l'école" }}"
    /**
     * The platform default width is turned off so the surface can take 95% of the screen width and
     * 90% of its height.
     */
    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Surface(
            modifier = Modifier.fillMaxWidth(0.95f).fillMaxHeight(0.9f),
            shape = RoundedCornerShape(18.dp),
            color = Color(0xFF0F172A)
        ) {
            // Copied to a local value so the null check can smart-cast; a delegated property
            // cannot be smart-cast.
            val analysisText = analysis
            if (analysisText != null) {
                // The value returned by ChatDialogContent is called at once by the trailing
                // parentheses, inside this Surface.
                ChatDialogContent(
                    isAnsweringQuestion.value, userQuestionInput.value, coroutineScope, listState, schoolName, financialContext, analysisText,
                    onDismiss, titleText, subtitleText, context, onReset, chatMessages, isAnsweringQuestion, suggestions, userQuestionInput
                )()
            } else {
                // A null error is passed on as empty text.
                LoadingOrErrorDialogContent(
                    isAnsweringQuestion.value, userQuestionInput.value, coroutineScope, listState, schoolName, financialContext, error ?: "",
                    onDismiss, titleText, subtitleText, context, onReset, chatMessages, isAnsweringQuestion, suggestions, userQuestionInput
                )()
            }
        }
    }
}

/**
 * Shows the title with its badge, the subtitle, an optional regenerate button and the close
 * button. Passing null for onReset hides the regenerate button.
 */
@Composable
private fun DialogHeader(titleText: String, subtitleText: String, onDismiss: () -> Unit, onReset: (() -> Unit)?) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // The text column takes the remaining width, which pushes the icon buttons to the right
        // edge.
        Column(modifier = Modifier.weight(1f)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(titleText, color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                Surface(
                    modifier = Modifier.padding(start = 8.dp), shape = RoundedCornerShape(6.dp), color = Color(0xFF312E81),
                    content = FinancialAiDialogParts.geminiBadge
                )
            }
            Text(subtitleText, color = Color(0xFF94A3B8), fontSize = 11.sp)
        }
        if (onReset != null) IconButton(onClick = onReset, content = FinancialAiDialogParts.regenerateIcon)
        IconButton(onClick = onDismiss, content = FinancialAiDialogParts.closeIcon)
    }
}

/** Analysis, chat, suggestions, question field and the copy / share / close footer. */
@Composable
fun buildDialogContent(
    answering: Boolean, userQuestion: String, coroutineScope: CoroutineScope, listState: LazyListState, schoolName: String,
    financialContext: String, analysisText: String, onDismiss: () -> Unit, titleText: String, subtitleText: String, context: Context,
    onReset: () -> Unit, chatMessages: SnapshotStateList<AiChatMessage>, isAnsweringQuestion: MutableState<Boolean>,
    suggestions: List<String>, userQuestionInput: MutableState<String>
) {
    Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        DialogHeader(titleText, subtitleText, onDismiss, onReset)
        // The item builder is created here and applied to the LazyColumn's scope below.
        val chatList = ChatListItems(
            suggestions, coroutineScope, listState, schoolName, financialContext, analysisText, chatMessages, isAnsweringQuestion, userQuestionInput
        )
        // weight(1f) makes the list fill the space left between the header and the input row, so
        // it scrolls instead of pushing the buttons off screen.
        LazyColumn(state = listState, modifier = Modifier.weight(1f).fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            chatList(this)
        }
        // Suggestion chips appear here only once the chat has started, and they are hidden while
        // an answer is awaited.
        if (chatMessages.isNotEmpty() && !answering) {
            LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                items(
                    suggestions.size,
                    key = SuggestionKey({ it }, suggestions) as (Int) -> Any,
                    contentType = SuggestionContentType(NullSuggestionContentType(), suggestions)
                ) { i ->
                    Surface(
                        modifier = Modifier.clickable(
                            onClick = SendSuggestionAction(
                                suggestions[i], chatMessages, coroutineScope, isAnsweringQuestion, userQuestionInput,
                                listState, schoolName, financialContext, analysisText
                            )
                        ),
                        shape = RoundedCornerShape(10.dp),
                        color = Color(0xFF1E293B)
                    ) { SuggestionLabel(suggestions[i])() }
                }
            }
        }
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // Handler for the keyboard's Send key; it is called with the KeyboardActionScope.
            val onSend = SendTypedQuestionAction(
                userQuestionInput, chatMessages, coroutineScope, isAnsweringQuestion, listState, schoolName, financialContext, analysisText
            )
            // The field is disabled while an answer is awaited, so no second question can be typed
            // mid-request.
            OutlinedTextField(
                value = userQuestion,
                onValueChange = { userQuestionInput.value = it },
                modifier = Modifier.weight(1f),
                enabled = !answering,
                placeholder = FinancialAiDialogParts.questionPlaceholder,
                textStyle = androidx.compose.ui.text.TextStyle(color = Color.White, fontSize = 13.sp),
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Send),
                keyboardActions = KeyboardActions(onSend = { onSend(this) }),
                colors = OutlinedTextFieldDefaults.colors(focusedBorderColor = Color(0xFF8B5CF6), unfocusedBorderColor = Color(0xFF334155)),
                shape = RoundedCornerShape(12.dp)
            )
            // Sends the trimmed text. The button is enabled only when no answer is pending and the
            // input is not blank, and sendQuestion checks both again.
            IconButton(
                onClick = {
                    sendQuestion(chatMessages, coroutineScope, isAnsweringQuestion, userQuestionInput, listState, schoolName, financialContext, analysisText, userQuestion.trim())
                },
                enabled = !answering && userQuestion.isNotBlank(),
                modifier = Modifier.background(Color(0xFF4F46E5), RoundedCornerShape(12.dp)),
                content = FinancialAiDialogParts.sendIcon
            )
        }
        // Plain-text transcript for copy and share. It holds "Assistant financier IA - " plus the
        // school name, a blank line and the analysis. Then each message follows after a blank
        // line, as "Question : …" or "Réponse : …". It is rebuilt on each recomposition, so it
        // includes new messages.
        val transcript = buildString {
            append(titleText).append(" - ").append(schoolName).append("\n\n").append(analysisText)
            chatMessages.forEach { append("\n\n").append(if (it.isUser) "Question : " else "Réponse : ").append(it.text) }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // Used by the copy and close buttons; the share button uses the accent colour instead.
            val colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF1E293B))
            LabeledButton({ copyToClipboard(context, transcript) }, colors, Modifier.weight(1f), FinancialAiDialogParts.copyButtonIcon, " Copier")
            Button(
                onClick = { shareText(context, titleText, transcript) },
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF4F46E5)),
                modifier = Modifier.weight(1f),
                contentPadding = NarrowButtonPadding,
                content = FinancialAiDialogParts.shareButtonContent
            )
            Button(onClick = onDismiss, colors = colors, modifier = Modifier.weight(1f), contentPadding = NarrowButtonPadding, content = FinancialAiDialogParts.closeButtonLabel)
        }
    }
}

/** Shown until the analysis is there: the wait, or the service's error with its retry button. */
@Composable
fun buildLoadingOrErrorContent(
    answering: Boolean, userQuestion: String, coroutineScope: CoroutineScope, listState: LazyListState, schoolName: String,
    financialContext: String, errorText: String, onDismiss: () -> Unit, titleText: String, subtitleText: String, context: Context,
    onReset: () -> Unit, chatMessages: SnapshotStateList<AiChatMessage>, isAnsweringQuestion: MutableState<Boolean>,
    suggestions: List<String>, userQuestionInput: MutableState<String>
) {
    Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
        // Passing null hides the regenerate button, so on this screen only the retry button reruns
        // the analysis.
        DialogHeader(titleText, subtitleText, onDismiss, null)
        Column(modifier = Modifier.fillMaxWidth().weight(1f), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Center) {
            // Empty error text means the request is still running, so the spinner and waiting text
            // show. Otherwise the error shows with a retry button.
            if (errorText.isEmpty()) {
                CircularProgressIndicator(color = Color(0xFF8B5CF6))
                Text("Gemini analyse les finances de $schoolName...", color = Color(0xFF94A3B8), fontSize = 12.sp, modifier = Modifier.padding(top = 12.dp))
            } else {
                Text("L'analyse n'a pas pu être générée", color = Color(0xFFF87171), fontSize = 14.sp, fontWeight = FontWeight.Bold)
                Text(errorText, color = Color(0xFFCBD5E1), fontSize = 12.sp, modifier = Modifier.padding(vertical = 10.dp))
                // Retry calls onReset, which bumps round and restarts the analysis.
                Button(onClick = onReset, colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF4F46E5)), content = FinancialAiDialogParts.retryButtonContent)
            }
        }
    }
}

/** Chat list: the analysis card, the messages, the pending-answer row, then the suggested questions. */
fun populateChatItems(
    suggestions: List<String>, coroutineScope: CoroutineScope, listState: LazyListState, schoolName: String, financialContext: String,
    analysisText: String, chatMessages: SnapshotStateList<AiChatMessage>, isAnsweringQuestion: MutableState<Boolean>,
    userQuestionInput: MutableState<String>, scope: LazyListScope
) {
    // The analysis is always the first item. It has a fixed key and its own heading in place of
    // the sender label.
    scope.item(key = "analysis") { ChatBubble(AiChatMessage(analysisText, false), "Analyse financière") }
    // Adds one item per chat message, in the order the messages were added.
    scope.items(
        chatMessages.size,
        key = ChatMessageKey({ System.identityHashCode(it) }, chatMessages) as (Int) -> Any,
        contentType = ChatMessageContentType(NullChatMessageContentType(), chatMessages)
    ) { ChatBubble(chatMessages[it], null) }
    // This row is present only while sendQuestion waits for an answer, so it sits under the last
    // question.
    if (isAnsweringQuestion.value) scope.item(key = "loading", content = FinancialAiDialogParts.pendingAnswerRow)
    // Suggestions are listed here only while the chat is empty. Their keys are built from the
    // text, so suggestion texts must stay distinct, because a LazyColumn rejects duplicate keys.
    if (chatMessages.isEmpty()) {
        scope.items(suggestions.size, key = { "suggestion-" + suggestions[it] }) {
            SuggestedQuestionItem(
                suggestions, it, coroutineScope, listState, financialContext, analysisText, schoolName,
                chatMessages, isAnsweringQuestion, userQuestionInput
            )
        }
    }
}

// The three bottom buttons share a row: a narrow padding keeps each label on one line.
private val NarrowButtonPadding = PaddingValues(horizontal = 8.dp)

/**
 * Shows the icon followed by the label, with the narrow padding shared by the footer buttons.
 */
@Composable
private fun LabeledButton(onClick: () -> Unit, colors: ButtonColors, modifier: Modifier, icon: @Composable () -> Unit, label: String) {
    Button(onClick = onClick, colors = colors, modifier = modifier, contentPadding = NarrowButtonPadding) {
        icon()
        Text(label, color = Color.White, fontSize = 12.sp)
    }
}

/**
 * User bubbles sit on the right at 80% width in indigo, and the others fill the width in slate. A
 * heading replaces the Vous or Gemini sender label and switches to the small copy icon.
 */
@Composable
private fun ChatBubble(message: AiChatMessage, heading: String?) {
    val context = LocalContext.current
    Box(modifier = Modifier.fillMaxWidth(), contentAlignment = if (message.isUser) Alignment.CenterEnd else Alignment.CenterStart) {
        Column(
            modifier = Modifier
                .fillMaxWidth(if (message.isUser) 0.8f else 1f)
                .background(if (message.isUser) Color(0xFF4F46E5) else Color(0xFF1E293B), RoundedCornerShape(12.dp))
                .padding(10.dp)
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(heading ?: if (message.isUser) "Vous" else "Gemini", color = Color(0xFFA5B4FC), fontSize = 11.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                IconButton(onClick = CopyMessageAction(message, context), modifier = Modifier.size(24.dp)) {
                    if (heading != null) FinancialAiDialogParts.smallCopyIcon() else FinancialAiDialogParts.copyIcon()
                }
            }
            Text(message.text, color = Color.White, fontSize = 13.sp)
        }
    }
}

/** Adds the question, asks the AI with the school's context and analysis, then adds its answer (or the error). */
fun sendQuestion(
    chatMessages: SnapshotStateList<AiChatMessage>, coroutineScope: CoroutineScope, isAnsweringQuestion: MutableState<Boolean>,
    userQuestionInput: MutableState<String>, listState: LazyListState, schoolName: String, financialContext: String,
    analysisText: String, question: String
) {
    // Blank text, or an answer already pending, makes the call do nothing, so at most one request
    // runs at a time.
    if (question.isBlank() || isAnsweringQuestion.value) return
    // The question is appended, the input cleared and the flag set before the coroutine starts. A
    // second click that arrives meanwhile therefore already sees the flag.
    chatMessages.add(AiChatMessage(question, true))
    userQuestionInput.value = ""
    isAnsweringQuestion.value = true
    // State writes run on Main, as in the analysis effect.
    coroutineScope.launch(Dispatchers.Main) {
        // A failed scroll is swallowed so it cannot stop the request. This scroll brings the new
        // question into view.
        runCatching { scrollToLatestMessage(listState, chatMessages) }
        // Any failure becomes an answer bubble with the error message, so every question gets a
        // reply and the flag is then cleared.
        val answer = runCatching { FinancialAiApi.ask(schoolName, financialContext, analysisText, question) }
            .getOrElse { "Impossible d'obtenir une réponse : ${it.message ?: "erreur inconnue"}" }
        chatMessages.add(AiChatMessage(answer, false))
        isAnsweringQuestion.value = false
        // Scrolls again to bring the answer into view.
        runCatching { scrollToLatestMessage(listState, chatMessages) }
    }
}

/**
 * Keyboard variant: it takes the text from the input state, not from a parameter, and trims it
 * before sending.
 */
fun sendQuestionFromKeyboard(
    userQuestionInput: MutableState<String>, chatMessages: SnapshotStateList<AiChatMessage>, coroutineScope: CoroutineScope,
    isAnsweringQuestion: MutableState<Boolean>, listState: LazyListState, schoolName: String, financialContext: String,
    analysisText: String, keyboardActionScope: KeyboardActionScope
) = sendQuestion(
    chatMessages, coroutineScope, isAnsweringQuestion, userQuestionInput, listState, schoolName, financialContext, analysisText,
    userQuestionInput.value.trim()
)

/**
 * Copies the text under the clip label "Analyse financière" and confirms with a short toast.
 */
fun copyToClipboard(context: Context, text: String) {
    (context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(ClipData.newPlainText("Analyse financière", text))
    Toast.makeText(context, "Texte copié", Toast.LENGTH_SHORT).show()
}

private fun shareText(context: Context, subject: String, text: String) {
    // Opens a text/plain send chooser with the subject and text. FLAG_ACTIVITY_NEW_TASK lets it
    // start even when context is not an Activity.
    context.startActivity(
        Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_SUBJECT, subject).putExtra(Intent.EXTRA_TEXT, text)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    )
}
