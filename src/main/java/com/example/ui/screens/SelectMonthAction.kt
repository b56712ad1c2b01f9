/*
 * Click handler that writes its fixed month into the shared selection state when invoked.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState

internal class SelectMonthAction(
    private val month: String,
    private val selectedMonth: MutableState<String>
) : () -> Unit {
    override operator fun invoke() {
        selectedMonth.value = month
    }
}
