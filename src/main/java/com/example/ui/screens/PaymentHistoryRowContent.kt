package com.example.ui.screens

import androidx.compose.runtime.Composer

/**
 * Content of one history row: it holds every argument the row is drawn with, and is invoked with
 * the composer inside the row's card.
 */
class PaymentHistoryRowContent(
    val backgroundColor: Long,
    val label: String,
    val textColor: Long,
    val value: String,
    val bold: Boolean,
    val caption: String,
    val subCaption: String,
    val struckThrough: Boolean,
    val hint: String,
    val onClick: () -> Unit,
    val onLongClick: () -> Unit,
    val paddingDp: Int,
    val spacingDp: Int,
    val maxLines: Int
) : Function2<Composer, Int, Any?> {
    /**
     * Colors arrive as raw Long values and sizes as Int. Every field is passed by name, so
     * reordering paymentHistoryRowContent's parameters cannot misroute the many String, Long and
     * Boolean arguments.
     */
    override fun invoke(
        composer: Composer,
        changed: Int
    ): Any? {
        // Draws the row with the captured arguments and the change bits supplied by the
        // caller.
        return paymentHistoryRowContent(
            backgroundColor = backgroundColor,
            label = label,
            textColor = textColor,
            value = value,
            bold = bold,
            caption = caption,
            subCaption = subCaption,
            struckThrough = struckThrough,
            hint = hint,
            onClick = onClick,
            onLongClick = onLongClick,
            paddingDp = paddingDp,
            spacingDp = spacingDp,
            maxLines = maxLines,
            composer = composer,
            changed = changed
        )
    }
}
