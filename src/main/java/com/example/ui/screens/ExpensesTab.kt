package com.example.ui.screens

import android.content.Context
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.example.ui.SchoolViewModel
import java.text.NumberFormat

// Holds the expenses tab's values and forwards them to expensesTabContent.
class ExpensesTab(
    val categoryFilter: MutableIntState,
    val viewModel: SchoolViewModel,
    val context: Context,
    val showDialog: MutableState<*>,
    val amount: MutableState<*>,
    val desc: MutableState<*>,
    val expenses: State<*>,
    val numberFormat: NumberFormat,
    val currency: String,
    val category: MutableState<*>,
    val error: MutableState<*>,
    val seedGrade: MutableState<*>,
    val section: State<*>,
    val showYearDialog: MutableState<*>
) : Function2<Composer, Int, Any?> {

    /**
     * The category filter is shared by reference, so writes inside expensesTabContent are visible
     * to the caller. Arguments follow the field order exactly, and because the MutableState fields
     * share an erased type, reordering them would compile but swap their roles.
     */
    override fun invoke(composer: Composer, changed: Int): Any? {
        // expenses and section are typed as State rather than MutableState, so this holder gives
        // no way to write them. numberFormat and currency are fixed at construction, so a locale
        // or currency change needs a new instance.
        return expensesTabContent(categoryFilter, viewModel, context, showDialog, amount, desc, expenses, numberFormat, currency, category, error, seedGrade, section, showYearDialog, composer, changed)
    }
}
