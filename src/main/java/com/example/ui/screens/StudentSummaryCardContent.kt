/*
 * Bundles the summary card's values, its expanded flag and the toggle and delete-last callbacks
 * into one function object. The card invokes it inside its column, and it forwards them with the
 * scope, composer and change bits to studentSummaryCardContent.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composer
import java.text.NumberFormat
import java.text.SimpleDateFormat

/**
 * Content of the student's summary card, invoked inside a column scope; the formats are captured
 * instances shared with the caller rather than rebuilt here.
 */
class StudentSummaryCardContent(
    val expanded: Boolean,
    val title: String,
    val subtitle: String,
    val dateFormat: SimpleDateFormat,
    val totalPaid: Long,
    val balance: Long,
    val lastReason: String,
    val amountFormat: NumberFormat,
    val lastDate: Long,
    val lastPaymentMethod: String,
    val onToggle: () -> Unit,
    val lastCancelled: Boolean,
    val onDeleteLast: () -> Unit
) : Function3<ColumnScope, Composer, Int, Any?> {
    /**
     * Column scope, composer and change bits are the only per-call inputs; everything else is
     * fixed when the instance is built.
     */
    override fun invoke(
        columnScope: ColumnScope,
        composer: Composer,
        changed: Int
    ): Any? {
        // dateFormat is a shared SimpleDateFormat, which keeps mutable state while formatting, so
        // its uses must not overlap across threads.
        return studentSummaryCardContent(
            expanded = expanded,
            title = title,
            subtitle = subtitle,
            dateFormat = dateFormat,
            totalPaid = totalPaid,
            balance = balance,
            lastReason = lastReason,
            amountFormat = amountFormat,
            lastDate = lastDate,
            lastPaymentMethod = lastPaymentMethod,
            onToggle = onToggle,
            lastCancelled = lastCancelled,
            onDeleteLast = onDeleteLast,
            columnScope = columnScope,
            composer = composer,
            changed = changed
        )
    }
}
