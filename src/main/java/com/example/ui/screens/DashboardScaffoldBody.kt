/*
 * Packages every value the dashboard's scaffold body needs into one object that the Scaffold
 * content slot can call with its padding. DashboardScreen builds a new instance each time that
 * slot runs. Plain values such as collected, spent, yearText and inTrial are therefore fixed per
 * instance, while the State and MutableState fields are shared objects whose current value is read
 * when the body recomposes. invoke passes everything to dashboardScaffoldContent, which casts the
 * star-projected states back to their real types. Renaming, adding or reordering a field needs the
 * same change in that function's parameter list.
 */
package com.example.ui.screens

import android.content.Context
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.example.ui.SchoolViewModel
import java.text.NumberFormat
import kotlinx.coroutines.CoroutineScope

// Holds the captured values of the scaffold body and forwards them to dashboardScaffoldContent.
class DashboardScaffoldBody(
    val context: Context,
    val openQr: Function0<*>,
    val tab: MutableState<*>,
    val selectedStudentId: MutableState<*>,
    val account: State<*>,
    val students: State<*>,
    val payments: State<*>,
    val isFounder: Boolean,
    val expenses: State<*>,
    val subjects: State<*>,
    val displayName: String,
    val currency: String,
    val classFees: State<*>,
    val viewModel: SchoolViewModel,
    val userRole: State<*>,
    val schoolName: String,
    val yearText: String,
    val sectionText: String,
    val requests: State<*>,
    val allStudents: State<*>,
    val inTrial: Boolean,
    val openReport: Function0<*>,
    val openYear: Function0<*>,
    val year: State<*>,
    val section: State<*>,
    val openExpense: Function0<*>,
    val scope: CoroutineScope,
    val trialDays: State<*>,
    val schoolId: State<*>,
    val collected: Long,
    val numberFormat: NumberFormat,
    val spent: Long,
    val showYearDialog: MutableState<*>,
    val editGradeFeeTarget: MutableState<*>,
    val editFeeAmountString: MutableState<*>,
    val paymentToDelete: MutableState<*>,
    val showExpenseDialog: MutableState<*>,
    val expenseAmount: MutableState<*>,
    val expenseDesc: MutableState<*>,
    val expenseCategory: MutableState<*>,
    val expenseError: MutableState<*>,
    val subjectToEdit: MutableState<*>,
    val seedGrade: MutableState<*>,
    val commsSelectedClass: MutableState<*>,
    val commsMessageText: MutableState<*>,
    val commsActiveTab: MutableState<*>,
    val showAi: MutableState<*>,
    val aiContext: MutableState<*>,
    val showQr: MutableState<*>,
    val showReport: MutableState<*>,
    val feeError: MutableState<*>,
    val subjectName: MutableState<*>,
    val subjectCoef: MutableState<*>,
    val subjectMax: MutableState<*>,
    val expenseFilter: MutableState<*>
) : Function3<PaddingValues, Composer, Int, Any?> {

    // The Scaffold supplies padding, which goes after all captured values and before composer and
    // changed, matching the last three parameters of dashboardScaffoldContent. DashboardScreen
    // passes changed as 0, and dashRun inside the target sets bit 0, so the body runs instead of
    // skipping.
    override fun invoke(padding: PaddingValues, composer: Composer, changed: Int): Any? {
        // The dialog and form states, from showYearDialog to expenseFilter, keep their
        // parameter order.
        return dashboardScaffoldContent(context, openQr, tab, selectedStudentId, account, students, payments, isFounder, expenses, subjects, displayName, currency, classFees, viewModel, userRole, schoolName, yearText, sectionText, requests, allStudents, inTrial, openReport, openYear, year, section, openExpense, scope, trialDays, schoolId, collected, numberFormat, spent, showYearDialog, editGradeFeeTarget, editFeeAmountString, paymentToDelete, showExpenseDialog, expenseAmount, expenseDesc, expenseCategory, expenseError, subjectToEdit, seedGrade, commsSelectedClass, commsMessageText, commsActiveTab, showAi, aiContext, showQr, showReport, feeError, subjectName, subjectCoef, subjectMax, expenseFilter, padding, composer, changed)
    }
}
