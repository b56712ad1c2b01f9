package com.example.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composer
import java.text.NumberFormat

// Holds the tuition summary's values and forwards them to tuitionSummaryContent.
class TuitionSummaryColumn(
    val progress: Float,
    val numberFormat: NumberFormat,
    val paid: Long,
    val currency: String,
    val expected: Long,
    val remaining: Long
) : Function3<ColumnScope, Composer, Int, Any?> {

    /**
     * All six captured values are plain values rather than state, so the column shows what was
     * captured at construction. The column scope, composer and changed mask are appended after
     * them.
     */
    override fun invoke(columnScope: ColumnScope, composer: Composer, changed: Int): Any? {
        return tuitionSummaryContent(progress, numberFormat, paid, currency, expected, remaining, columnScope, composer, changed)
    }
}
