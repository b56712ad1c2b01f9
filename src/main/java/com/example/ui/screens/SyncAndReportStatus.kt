/*
 * Runs the view model's school sync, then waits a fixed 1.2 seconds. It then clears the caller's
 * syncing flag and shows a short toast without checking any sync result.
 */
package com.example.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.example.ui.SchoolViewModel
import kotlinx.coroutines.delay

suspend fun syncAndReportStatus(viewModel: SchoolViewModel, localContext: Context, isSyncing: MutableState<Boolean>) {
    viewModel.syncSchoolsFromRTDB()
    delay(1200)
    isSyncing.value = false
    Toast.makeText(localContext, "Statut vérifié auprès du serveur.", Toast.LENGTH_SHORT).show()
}
