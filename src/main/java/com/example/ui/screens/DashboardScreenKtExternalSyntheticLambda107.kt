package com.example.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import java.text.NumberFormat
import kotlinx.coroutines.CoroutineScope

// Holds the captured values of a lazy list item and forwards them to dashboardDetailItem.
class DashboardScreenKtExternalSyntheticLambda107(
    val scope: CoroutineScope,
    val state1: State<*>,
    val state2: State<*>,
    val longValue1: Long,
    val state3: State<*>,
    val state4: State<*>,
    val numberFormat: NumberFormat,
    val text: String,
    val longValue2: Long,
    val mutableState1: MutableState<*>,
    val mutableState2: MutableState<*>,
    val mutableState3: MutableState<*>,
    val mutableState4: MutableState<*>
) : Function3<LazyItemScope, Composer, Int, Any?> {

    /**
     * The argument order must track dashboardDetailItem's parameters, because the many State and
     * Long values share types and a swap would compile silently. The composer and changed mask are
     * passed through untouched so recomposition skipping still works.
     */
    override fun invoke(itemScope: LazyItemScope, composer: Composer, changed: Int): Any? {
        return dashboardDetailItem(scope, state1, state2, longValue1, state3, state4, numberFormat, text, longValue2, mutableState1, mutableState2, mutableState3, mutableState4, itemScope, composer, changed)
    }
}
