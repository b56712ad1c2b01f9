package com.example.ui.screens

import android.content.Context
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.example.ui.SchoolViewModel
import java.text.NumberFormat
import kotlinx.coroutines.CoroutineScope

// Holds the captured values of the scaffold body and forwards them to dashboardScaffoldContent.
class DashboardScreenKtExternalSyntheticLambda260(
    val context: Context,
    val callback1: Function0<*>,
    val mutableState1: MutableState<*>,
    val mutableState2: MutableState<*>,
    val state1: State<*>,
    val state2: State<*>,
    val state3: State<*>,
    val flag1: Boolean,
    val state4: State<*>,
    val state5: State<*>,
    val text1: String,
    val text2: String,
    val state6: State<*>,
    val viewModel: SchoolViewModel,
    val state7: State<*>,
    val text3: String,
    val text4: String,
    val text5: String,
    val state8: State<*>,
    val state9: State<*>,
    val flag2: Boolean,
    val callback2: Function0<*>,
    val callback3: Function0<*>,
    val state10: State<*>,
    val state11: State<*>,
    val callback4: Function0<*>,
    val scope: CoroutineScope,
    val state12: State<*>,
    val state13: State<*>,
    val longValue1: Long,
    val numberFormat: NumberFormat,
    val longValue2: Long,
    val mutableState3: MutableState<*>,
    val mutableState4: MutableState<*>,
    val mutableState5: MutableState<*>,
    val mutableState6: MutableState<*>,
    val mutableState7: MutableState<*>,
    val mutableState8: MutableState<*>,
    val mutableState9: MutableState<*>,
    val mutableState10: MutableState<*>,
    val mutableState11: MutableState<*>,
    val mutableState12: MutableState<*>,
    val mutableState13: MutableState<*>,
    val mutableState14: MutableState<*>,
    val mutableState15: MutableState<*>,
    val mutableState16: MutableState<*>,
    val mutableState17: MutableState<*>,
    val mutableState18: MutableState<*>,
    val mutableState19: MutableState<*>,
    val mutableState20: MutableState<*>,
    val mutableState21: MutableState<*>,
    val mutableState22: MutableState<*>,
    val mutableState23: MutableState<*>,
    val mutableState24: MutableState<*>,
    val mutableState25: MutableState<*>
) : Function3<PaddingValues, Composer, Int, Any?> {

    // The Scaffold supplies the padding each time it composes its body. The padding goes after all
    // fifty-five captured values and before the composer and changed mask. Because many fields
    // share the types State, MutableState, String and Long, the argument order is the only thing
    // tying each value to its parameter in dashboardScaffoldContent, and the compiler cannot catch
    // a swapped pair. Any change to that function's signature has to be mirrored here field for
    // field.
    override fun invoke(padding: PaddingValues, composer: Composer, changed: Int): Any? {
        // The mutableState3 through mutableState25 values keep their numbered order, which is also
        // their parameter order.
        return dashboardScaffoldContent(context, callback1, mutableState1, mutableState2, state1, state2, state3, flag1, state4, state5, text1, text2, state6, viewModel, state7, text3, text4, text5, state8, state9, flag2, callback2, callback3, state10, state11, callback4, scope, state12, state13, longValue1, numberFormat, longValue2, mutableState3, mutableState4, mutableState5, mutableState6, mutableState7, mutableState8, mutableState9, mutableState10, mutableState11, mutableState12, mutableState13, mutableState14, mutableState15, mutableState16, mutableState17, mutableState18, mutableState19, mutableState20, mutableState21, mutableState22, mutableState23, mutableState24, mutableState25, padding, composer, changed)
    }
}
