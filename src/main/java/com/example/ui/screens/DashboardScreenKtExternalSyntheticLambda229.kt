package com.example.ui.screens

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.example.ui.SchoolViewModel
import java.text.NumberFormat

// Holds the captured values of a composable section and forwards them to dashboardLauncherContent.
class DashboardScreenKtExternalSyntheticLambda229(
    val longValue: Long,
    val items: List<*>,
    val state1: State<*>,
    val state2: State<*>,
    val state3: State<*>,
    val numberFormat: NumberFormat,
    val text: String,
    val state4: State<*>,
    val flag: Boolean,
    val launcher: ManagedActivityResultLauncher<*, *>,
    val viewModel: SchoolViewModel,
    val map: Map<*, *>,
    val intState: MutableIntState,
    val mutableState1: MutableState<*>,
    val mutableState2: MutableState<*>
) : Function2<Composer, Int, Any?> {

    /**
     * The launcher and map stay the instances captured at construction. If the caller changes
     * either one, a new holder has to be built, since this holder never reads them again. The
     * composer and changed mask are forwarded last.
     */
    override fun invoke(composer: Composer, changed: Int): Any? {
        return dashboardLauncherContent(longValue, items, state1, state2, state3, numberFormat, text, state4, flag, launcher, viewModel, map, intState, mutableState1, mutableState2, composer, changed)
    }
}
