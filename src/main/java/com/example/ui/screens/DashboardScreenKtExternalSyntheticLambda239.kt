package com.example.ui.screens

import android.content.Context
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.example.ui.SchoolViewModel
import java.text.NumberFormat

// Holds the captured values of a composable section and forwards them to dashboardSelectionContent.
class DashboardScreenKtExternalSyntheticLambda239(
    val intState: MutableIntState,
    val viewModel: SchoolViewModel,
    val context: Context,
    val mutableState1: MutableState<*>,
    val mutableState2: MutableState<*>,
    val mutableState3: MutableState<*>,
    val state1: State<*>,
    val numberFormat: NumberFormat,
    val text: String,
    val mutableState4: MutableState<*>,
    val mutableState5: MutableState<*>,
    val mutableState6: MutableState<*>,
    val state2: State<*>,
    val mutableState7: MutableState<*>
) : Function2<Composer, Int, Any?> {

    /**
     * The intState is shared by reference, so writes inside dashboardSelectionContent are visible
     * to the caller. Arguments follow the field order exactly, and because the MutableState fields
     * share an erased type, reordering them would compile but swap their roles.
     */
    override fun invoke(composer: Composer, changed: Int): Any? {
        return dashboardSelectionContent(intState, viewModel, context, mutableState1, mutableState2, mutableState3, state1, numberFormat, text, mutableState4, mutableState5, mutableState6, state2, mutableState7, composer, changed)
    }
}
