/*
 * Animates the chat list to the item whose index equals the current message count, suspending
 * until the scroll ends.
 */
package com.example.ui.components

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.snapshots.SnapshotStateList

suspend fun scrollToLatestMessage(
    listState: LazyListState,
    chatMessages: SnapshotStateList<AiChatMessage>
) {
    // The message count is used as the list index, so with 5 messages this scrolls to item 5.
    listState.animateScrollToItem(
        index = chatMessages.size
    )
}
