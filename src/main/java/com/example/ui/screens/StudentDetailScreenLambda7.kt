package com.example.ui.screens

import androidx.compose.runtime.Composer

/**
 * Restart lambda for one history row: it holds every argument so the composer can rerun the row
 * alone when it is invalidated.
 */
class StudentDetailScreenLambda7(
    val color: Long,
    val label: String,
    val labelColor: Long,
    val value: String,
    val bold: Boolean,
    val caption: String,
    val subCaption: String,
    val underlined: Boolean,
    val hint: String,
    val onClick: () -> Unit,
    val onLongClick: () -> Unit,
    val paddingDp: Int,
    val spacingDp: Int,
    val maxLines: Int
) : Function2<Composer, Int, Any?> {
    override fun invoke(
        composer: Composer,
        changed: Int
    ): Any? {
        // Calls back into the same row with the captured arguments and the fresh change bits
        // supplied at restart.
        return paymentHistoryItemRestart(
            color = color,
            label = label,
            labelColor = labelColor,
            value = value,
            bold = bold,
            caption = caption,
            subCaption = subCaption,
            underlined = underlined,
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
