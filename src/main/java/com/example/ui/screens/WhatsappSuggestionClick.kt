/*
 * Builds a handler that replaces the WhatsApp draft with the chosen suggestion.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState

internal fun whatsappSuggestionClick(suggestion: String, whatsappMessage: MutableState<String>): () -> Unit = {
    whatsappMessage.value = suggestion
}
