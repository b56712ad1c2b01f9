package com.example.ui.screens

import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.example.ui.SchoolViewModel

// Holds the captured values of a composable section and forwards them to dashboardPageContent.
class DashboardScreenKtExternalSyntheticLambda258(
    val intState: MutableIntState,
    val items: List<*>,
    val viewModel: SchoolViewModel,
    val context: Context,
    val mutableState1: MutableState<*>,
    val state: State<*>,
    val launcher: ManagedActivityResultLauncher<*, *>,
    val mutableState2: MutableState<*>,
    val mutableState3: MutableState<*>,
    val mutableState4: MutableState<*>,
    val mutableState5: MutableState<*>,
    val mutableState6: MutableState<*>,
    val mutableState7: MutableState<*>
) : Function2<Composer, Int, Any?> {

    /**
     * The MutableIntState, launcher and list are forwarded as the same objects. Both the caller
     * and dashboardPageContent therefore observe the same state, and the composer and changed mask
     * come after the captured values.
     */
    override fun invoke(composer: Composer, changed: Int): Any? {
        return dashboardPageContent(intState, items, viewModel, context, mutableState1, state, launcher, mutableState2, mutableState3, mutableState4, mutableState5, mutableState6, mutableState7, composer, changed)
    }
}
