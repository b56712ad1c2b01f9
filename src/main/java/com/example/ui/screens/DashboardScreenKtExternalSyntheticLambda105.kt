package com.example.ui.screens

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.example.ui.SchoolViewModel
import java.text.NumberFormat
import kotlinx.coroutines.CoroutineScope

// Holds the captured values of a lazy list item and forwards them to dashboardMainItem.
class DashboardScreenKtExternalSyntheticLambda105(
    val flag: Boolean,
    val callback1: Function0<*>,
    val callback2: Function0<*>,
    val mutableState1: MutableState<*>,
    val mutableState2: MutableState<*>,
    val mutableState3: MutableState<*>,
    val mutableState4: MutableState<*>,
    val mutableState5: MutableState<*>,
    val state1: State<*>,
    val state2: State<*>,
    val context: Context,
    val callback3: Function0<*>,
    val mutableState6: MutableState<*>,
    val mutableState7: MutableState<*>,
    val mutableState8: MutableState<*>,
    val mutableState9: MutableState<*>,
    val viewModel: SchoolViewModel,
    val scope: CoroutineScope,
    val state3: State<*>,
    val state4: State<*>,
    val longValue1: Long,
    val state5: State<*>,
    val numberFormat: NumberFormat,
    val text: String,
    val longValue2: Long,
    val mutableState10: MutableState<*>,
    val mutableState11: MutableState<*>,
    val mutableState12: MutableState<*>,
    val mutableState13: MutableState<*>,
    val mutableState14: MutableState<*>,
    val mutableState15: MutableState<*>,
    val mutableState16: MutableState<*>,
    val mutableState17: MutableState<*>
) : Function3<LazyItemScope, Composer, Int, Any?> {

    /**
     * Compose calls this once per item with that item's scope, the current composer and its change
     * bit mask. Every captured value goes to dashboardMainItem positionally, so the argument order
     * here must match its parameter list exactly; swapping two MutableState fields of the same
     * erased type would still compile but wire the wrong state into the item.
     */
    override fun invoke(itemScope: LazyItemScope, composer: Composer, changed: Int): Any? {
        // The scope, composer and changed mask come last, after all captured values.
        return dashboardMainItem(flag, callback1, callback2, mutableState1, mutableState2, mutableState3, mutableState4, mutableState5, state1, state2, context, callback3, mutableState6, mutableState7, mutableState8, mutableState9, viewModel, scope, state3, state4, longValue1, state5, numberFormat, text, longValue2, mutableState10, mutableState11, mutableState12, mutableState13, mutableState14, mutableState15, mutableState16, mutableState17, itemScope, composer, changed)
    }
}
