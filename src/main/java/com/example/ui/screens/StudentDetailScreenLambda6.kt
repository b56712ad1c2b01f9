package com.example.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composer
import java.text.NumberFormat
import java.text.SimpleDateFormat

/**
 * Content of one selectable history card, invoked inside a column scope; the formats are captured
 * instances shared with the caller rather than rebuilt per card.
 */
class StudentDetailScreenLambda6(
    val isSelected: Boolean,
    val title: String,
    val subtitle: String,
    val dateFormat: SimpleDateFormat,
    val amount: Long,
    val balance: Long,
    val reason: String,
    val amountFormat: NumberFormat,
    val date: Long,
    val paymentMethod: String,
    val onClick: () -> Unit,
    val cancelled: Boolean,
    val onCancel: () -> Unit
) : Function3<ColumnScope, Composer, Int, Any?> {
    override fun invoke(
        columnScope: ColumnScope,
        composer: Composer,
        changed: Int
    ): Any? {
        // The column scope, composer and change bits are forwarded unchanged so the content can
        // use column modifiers and take part in skipping.
        return studentDetailScreenColumnContent(
            isSelected = isSelected,
            title = title,
            subtitle = subtitle,
            dateFormat = dateFormat,
            amount = amount,
            balance = balance,
            reason = reason,
            amountFormat = amountFormat,
            date = date,
            paymentMethod = paymentMethod,
            onClick = onClick,
            cancelled = cancelled,
            onCancel = onCancel,
            columnScope = columnScope,
            composer = composer,
            changed = changed
        )
    }
}
