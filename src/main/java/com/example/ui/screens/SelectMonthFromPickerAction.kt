/*
 * Does the same as SelectMonthAndCloseAction: it sets the selected month first, then closes the
 * picker dialog.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState

internal class SelectMonthFromPickerAction(
    private val month: String,
    private val selectedMonth: MutableState<String>,
    private val showMonthPickerDialog: MutableState<Boolean>
) : () -> Unit {
    override operator fun invoke() {
        selectedMonth.value = month
        showMonthPickerDialog.value = false
    }
}
