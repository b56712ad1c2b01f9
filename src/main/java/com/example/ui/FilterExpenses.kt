/*
 * Keeps the expenses that match the chosen school year and section, where null or the catch-all
 * label turns that filter off.
 */
package com.example.ui

import com.example.data.models.Expense

fun filterExpenses(expenses: List<Expense>, selectedYear: String?, selectedSection: String?): List<Expense> {
    return expenses.filter { expense ->
        val yearMatch = selectedYear == null || selectedYear == "Toutes les années" || expense.schoolYear == selectedYear
        val sectionMatch = selectedSection == null || selectedSection == "Toutes les sections" || expense.section == selectedSection
        // Both must hold, so a matching year with another section is dropped.
        yearMatch && sectionMatch
    }
}
