/*
 * Sets the whole Compose UI from one activity and picks the top-level screen from two flows of the
 * shared SchoolViewModel: the session role and the access gate. The role is tested first, so the
 * administrator reaches the admin dashboard whatever the gate holds. A gate still at its null
 * starting value shows a centred spinner.
 */
package com.example

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Surface
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.ui.SchoolViewModel
import com.example.ui.screens.AdminDashboardScreen
import com.example.ui.screens.DashboardScreen
import com.example.ui.screens.SubscriptionScreen
import com.example.ui.theme.MyApplicationTheme

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            MyApplicationTheme {
                // viewModel() returns the activity-scoped instance, so recompositions and
                // configuration changes keep the same view model and every screen gets it.
                val viewModel: SchoolViewModel = viewModel()
                val userRole by viewModel.userRole.collectAsState()
                // collectAsState recomposes this block each time either flow emits.
                val hasAppAccess by viewModel.hasAppAccess.collectAsState()
                Surface(modifier = Modifier.fillMaxSize()) {
                    // The administrator manages every school; a school whose access the gate
                    // refuses (trial over, no subscription, locked with a debt) sees the subscription.
                    when {
                        userRole == "ADMIN" -> AdminDashboardScreen(viewModel)
                        hasAppAccess == false -> SubscriptionScreen(viewModel)
                        hasAppAccess == true -> DashboardScreen(viewModel)
                        else -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                            CircularProgressIndicator()
                        }
                    }
                }
            }
        }
    }
}
