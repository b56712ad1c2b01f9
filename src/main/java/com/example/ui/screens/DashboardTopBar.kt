package com.example.ui.screens

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.example.ui.SchoolViewModel
import java.text.NumberFormat

// Holds the top bar's values and forwards them to dashboardTopBarContent.
class DashboardTopBar(
    val balance: Long,
    val tabs: List<*>,
    val yearState: State<*>,
    val inTrialState: State<*>,
    val trialDaysState: State<*>,
    val numberFormat: NumberFormat,
    val currency: String,
    val accountState: State<*>,
    val isFounder: Boolean,
    val launcher: ManagedActivityResultLauncher<*, *>,
    val viewModel: SchoolViewModel,
    val icons: Map<*, *>,
    val tab: MutableIntState,
    val showYearDialog: MutableState<*>,
    val showQr: MutableState<*>
) : Function2<Composer, Int, Any?> {

    /**
     * The launcher and icons stay the instances captured at construction. If the caller changes
     * either one, a new holder has to be built, since this holder never reads them again. The
     * composer and changed mask are forwarded last.
     */
    override fun invoke(composer: Composer, changed: Int): Any? {
        // balance, currency and isFounder are plain values fixed when the holder is built. The
        // State fields are passed as holders and not read here, so dashboardTopBarContent sees
        // their later values without needing a new instance.
        return dashboardTopBarContent(balance, tabs, yearState, inTrialState, trialDaysState, numberFormat, currency, accountState, isFounder, launcher, viewModel, icons, tab, showYearDialog, showQr, composer, changed)
    }
}
