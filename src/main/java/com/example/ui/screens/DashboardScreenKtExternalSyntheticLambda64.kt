package com.example.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composer
import java.text.NumberFormat

// Holds the captured values of a column and forwards them to summaryColumnContent.
class DashboardScreenKtExternalSyntheticLambda64(
    val floatValue: Float,
    val numberFormat: NumberFormat,
    val longValue1: Long,
    val text: String,
    val longValue2: Long,
    val longValue3: Long
) : Function3<ColumnScope, Composer, Int, Any?> {

    /**
     * All six captured values are plain values rather than state, so the column shows what was
     * captured at construction. The column scope, composer and changed mask are appended after
     * them.
     */
    override fun invoke(columnScope: ColumnScope, composer: Composer, changed: Int): Any? {
        return summaryColumnContent(floatValue, numberFormat, longValue1, text, longValue2, longValue3, columnScope, composer, changed)
    }
}
