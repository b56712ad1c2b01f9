package com.example.ui.screens

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.example.ui.SchoolViewModel
import java.text.NumberFormat
import kotlinx.coroutines.CoroutineScope

// Holds the overview header item's values and forwards them to overviewHeaderContent.
class OverviewHeaderItem(
    val isFounder: Boolean,
    val openQr: Function0<*>,
    val openReport: Function0<*>,
    val aiContext: MutableState<*>,
    val showQr: MutableState<*>,
    val showReport: MutableState<*>,
    val showYearDialog: MutableState<*>,
    val showAi: MutableState<*>,
    val students: State<*>,
    val payments: State<*>,
    val context: Context,
    val openYear: Function0<*>,
    val showExpenseDialog: MutableState<*>,
    val expenseAmount: MutableState<*>,
    val expenseError: MutableState<*>,
    val seedGrade: MutableState<*>,
    val viewModel: SchoolViewModel,
    val scope: CoroutineScope,
    val classFees: State<*>,
    val expenses: State<*>,
    val collected: Long,
    val account: State<*>,
    val numberFormat: NumberFormat,
    val currency: String,
    val spent: Long,
    val tab: MutableState<*>,
    val selectedStudentId: MutableState<*>,
    val paymentToDelete: MutableState<*>,
    val editGradeFeeTarget: MutableState<*>,
    val editFeeAmountString: MutableState<*>,
    val feeError: MutableState<*>,
    val commsSelectedClass: MutableState<*>,
    val commsActiveTab: MutableState<*>
) : Function3<LazyItemScope, Composer, Int, Any?> {

    /**
     * Compose calls this once per item with that item's scope, the current composer and its change
     * bit mask. Every captured value goes to overviewHeaderContent positionally, so the argument
     * order here must match its parameter list exactly; swapping two MutableState fields of the
     * same erased type would still compile but wire the wrong state into the item.
     */
    override fun invoke(itemScope: LazyItemScope, composer: Composer, changed: Int): Any? {
        // The scope, composer and changed mask come last, after all captured values.
        return overviewHeaderContent(isFounder, openQr, openReport, aiContext, showQr, showReport, showYearDialog, showAi, students, payments, context, openYear, showExpenseDialog, expenseAmount, expenseError, seedGrade, viewModel, scope, classFees, expenses, collected, account, numberFormat, currency, spent, tab, selectedStudentId, paymentToDelete, editGradeFeeTarget, editFeeAmountString, feeError, commsSelectedClass, commsActiveTab, itemScope, composer, changed)
    }
}
