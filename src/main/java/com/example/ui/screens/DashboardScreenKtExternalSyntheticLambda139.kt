package com.example.ui.screens

import android.content.Context
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import java.text.NumberFormat

// Holds the captured values of the lazy list builder and forwards them to dashboardListContent.
class DashboardScreenKtExternalSyntheticLambda139(
    val mutableState1: MutableState<*>,
    val mutableState2: MutableState<*>,
    val mutableState3: MutableState<*>,
    val state1: State<*>,
    val mutableState4: MutableState<*>,
    val mutableState5: MutableState<*>,
    val text: String,
    val state2: State<*>,
    val state3: State<*>,
    val context: Context,
    val numberFormat: NumberFormat
) : Function1<LazyListScope, Any?> {

    /**
     * Runs while the lazy list is built. The captured states are read at that point, and
     * dashboardListContent receives them in declaration order followed by the list scope.
     */
    override fun invoke(listScope: LazyListScope): Any? {
        return dashboardListContent(mutableState1, mutableState2, mutableState3, state1, mutableState4, mutableState5, text, state2, state3, context, numberFormat, listScope)
    }
}
