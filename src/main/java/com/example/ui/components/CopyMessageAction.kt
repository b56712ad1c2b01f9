/*
 * Copies the captured message's text to the clipboard through copyToClipboard when invoked.
 */
package com.example.ui.components

import android.content.Context

internal class CopyMessageAction(
    val message: AiChatMessage,
    val context: Context
) : () -> Unit {
    override fun invoke() = copyToClipboard(context, message.text)
}
