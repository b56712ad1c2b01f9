/*
 * When invoked, stores the given school year as the selected one and then hides the dialog through
 * its shared state flag.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState
import com.example.ui.SchoolViewModel

class SchoolYearSelectAction(
    private val viewModel: SchoolViewModel,
    private val year: String,
    private val showSchoolYearDialog: MutableState<Boolean>
) : Function0<Unit> {
    override fun invoke() {
        viewModel.setSelectedSchoolYear(year)
        // The dialog is hidden only after the selection is passed to the view model.
        showSchoolYearDialog.value = false
    }
}
