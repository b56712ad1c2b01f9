package com.example.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import java.text.NumberFormat
import kotlinx.coroutines.CoroutineScope

// Holds the captured values of an action callback and forwards them to onDashboardAction.
class DashboardScreenKtExternalSyntheticLambda27(
    val mutableState1: MutableState<*>,
    val scope: CoroutineScope,
    val mutableState2: MutableState<*>,
    val mutableState3: MutableState<*>,
    val mutableState4: MutableState<*>,
    val longValue1: Long,
    val longValue2: Long,
    val text: String,
    val state1: State<*>,
    val state2: State<*>,
    val state3: State<*>,
    val numberFormat: NumberFormat,
    val state4: State<*>,
    val mutableState5: MutableState<*>
) : Function0<Any?> {

    /**
     * Takes no arguments, so everything the action needs must have been captured beforehand. The
     * two Long values and the text are the values current when the holder was built; later changes
     * reach the action only through the State and MutableState fields.
     */
    override fun invoke(): Any? {
        return onDashboardAction(mutableState1, scope, mutableState2, mutableState3, mutableState4, longValue1, longValue2, text, state1, state2, state3, numberFormat, state4, mutableState5)
    }
}
