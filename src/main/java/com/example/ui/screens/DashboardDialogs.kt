package com.example.ui.screens

import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import com.example.ui.SchoolViewModel

// Holds the dialogs' values and forwards them to dashboardDialogsContent.
class DashboardDialogs(
    val isFounder: Boolean,
    val viewModel: SchoolViewModel,
    val showYearDialog: MutableState<*>,
    val feeError: MutableState<*>,
    val schoolYears: List<*>,
    val editGradeFeeTarget: MutableState<*>,
    val editFeeAmountString: MutableState<*>,
    val paymentToDelete: MutableState<*>,
    val subjectToEdit: MutableState<*>,
    val subjectName: MutableState<*>,
    val subjectCoef: MutableState<*>,
    val subjectMax: MutableState<*>
) : Function2<Composer, Int, Any?> {

    /**
     * The founder flag and year list are fixed when this holder is created, while the MutableState
     * values are read on each invocation. The arguments must keep dashboardDialogsContent's order,
     * with the composer and changed mask last.
     */
    override fun invoke(composer: Composer, changed: Int): Any? {
        return dashboardDialogsContent(isFounder, viewModel, showYearDialog, feeError, schoolYears, editGradeFeeTarget, editFeeAmountString, paymentToDelete, subjectToEdit, subjectName, subjectCoef, subjectMax, composer, changed)
    }
}
