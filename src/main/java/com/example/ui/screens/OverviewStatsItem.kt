package com.example.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import java.text.NumberFormat
import kotlinx.coroutines.CoroutineScope

// Holds the overview stats item's values and forwards them to overviewStatsContent.
class OverviewStatsItem(
    val scope: CoroutineScope,
    val students: State<*>,
    val payments: State<*>,
    val collected: Long,
    val classFees: State<*>,
    val expenses: State<*>,
    val numberFormat: NumberFormat,
    val currency: String,
    val spent: Long,
    val aiContext: MutableState<*>,
    val showAi: MutableState<*>,
    val showReport: MutableState<*>,
    val showQr: MutableState<*>
) : Function3<LazyItemScope, Composer, Int, Any?> {

    /**
     * The argument order must track overviewStatsContent's parameters, because the many State and
     * Long values share types and a swap would compile silently. The composer and changed mask are
     * passed through untouched so recomposition skipping still works.
     */
    override fun invoke(itemScope: LazyItemScope, composer: Composer, changed: Int): Any? {
        // Unlike OverviewHeaderItem, this captures only the values the stats section reads.
        // collected and spent are Long totals copied in at construction, so a new total takes a
        // new instance rather than a state update.
        return overviewStatsContent(scope, students, payments, collected, classFees, expenses, numberFormat, currency, spent, aiContext, showAi, showReport, showQr, itemScope, composer, changed)
    }
}
