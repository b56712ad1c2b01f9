/*
 * Builds a handler that opens the WhatsApp dialog for a school, with the message prefilled from
 * the first suggestion.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState
import com.example.ui.SchoolAdminItem

/**
 * The suggestions list must not be empty, because first() throws NoSuchElementException on an
 * empty list.
 */
internal fun openWhatsAppDialogAction(
        item: SchoolAdminItem,
        whatsappSuggestions: List<String>,
        schoolForWhatsApp: MutableState<SchoolAdminItem?>,
        whatsappMessage: MutableState<String>,
        showWhatsAppDialog: MutableState<Boolean>
): () -> Unit = {
        schoolForWhatsApp.value = item
        whatsappMessage.value = whatsappSuggestions.first()
        showWhatsAppDialog.value = true
}
