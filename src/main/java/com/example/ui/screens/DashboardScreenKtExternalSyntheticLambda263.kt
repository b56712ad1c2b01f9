package com.example.ui.screens

import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import com.example.ui.SchoolViewModel

// Holds the captured values of a composable section and forwards them to dashboardToggleContent.
class DashboardScreenKtExternalSyntheticLambda263(
    val flag: Boolean,
    val viewModel: SchoolViewModel,
    val mutableState1: MutableState<*>,
    val mutableState2: MutableState<*>,
    val items: List<*>,
    val mutableState3: MutableState<*>,
    val mutableState4: MutableState<*>,
    val mutableState5: MutableState<*>,
    val mutableState6: MutableState<*>,
    val mutableState7: MutableState<*>,
    val mutableState8: MutableState<*>,
    val mutableState9: MutableState<*>
) : Function2<Composer, Int, Any?> {

    /**
     * The flag and list are fixed when this holder is created, while the MutableState values are
     * read on each invocation. The arguments must keep dashboardToggleContent's parameter order,
     * with the composer and changed mask last.
     */
    override fun invoke(composer: Composer, changed: Int): Any? {
        return dashboardToggleContent(flag, viewModel, mutableState1, mutableState2, items, mutableState3, mutableState4, mutableState5, mutableState6, mutableState7, mutableState8, mutableState9, composer, changed)
    }
}
