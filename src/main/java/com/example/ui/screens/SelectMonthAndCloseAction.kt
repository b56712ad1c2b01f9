/*
 * Click handler that stores its month as the selection, then hides the month picker dialog by
 * clearing its visibility flag.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState

internal class SelectMonthAndCloseAction(
    private val month: String,
    private val selectedMonth: MutableState<String>,
    private val showMonthPickerDialog: MutableState<Boolean>
) : () -> Unit {
    override operator fun invoke() {
        selectedMonth.value = month
        showMonthPickerDialog.value = false
    }
}
