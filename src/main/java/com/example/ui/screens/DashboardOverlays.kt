package com.example.ui.screens

import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.example.ui.SchoolViewModel

// Holds the overlays' values and forwards them to dashboardOverlayContent.
class DashboardOverlays(
    val tab: MutableIntState,
    val students: List<*>,
    val viewModel: SchoolViewModel,
    val context: Context,
    val showQr: MutableState<*>,
    val accountState: State<*>,
    val launcher: ManagedActivityResultLauncher<*, *>,
    val showAi: MutableState<*>,
    val aiContext: MutableState<*>,
    val showReport: MutableState<*>,
    val selectedStudentId: MutableState<*>,
    val paymentToDelete: MutableState<*>,
    val subjectToEdit: MutableState<*>
) : Function2<Composer, Int, Any?> {

    /**
     * The tab state, launcher and student list are forwarded as the same objects. Both the caller
     * and dashboardOverlayContent therefore observe the same state, and the composer and changed
     * mask come after the captured values.
     */
    override fun invoke(composer: Composer, changed: Int): Any? {
        return dashboardOverlayContent(tab, students, viewModel, context, showQr, accountState, launcher, showAi, aiContext, showReport, selectedStudentId, paymentToDelete, subjectToEdit, composer, changed)
    }
}
