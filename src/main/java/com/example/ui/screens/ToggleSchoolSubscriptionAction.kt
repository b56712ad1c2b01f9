/*
 * Builds a switch handler that passes the new on/off value and the school's email to the view
 * model. It then confirms with a toast whose text depends on that value.
 */
package com.example.ui.screens

import android.content.Context
import android.widget.Toast
import com.example.ui.SchoolAdminItem
import com.example.ui.SchoolViewModel
import com.example.ui.toggleSchoolSubscription

/**
 * A value of true shows the one-year activation message, and false shows the non-subscribed
 * message.
 */
internal fun toggleSchoolSubscriptionAction(
        viewModel: SchoolViewModel,
        item: SchoolAdminItem,
        localContext: Context
): (Boolean) -> Unit = { enabled ->
        viewModel.toggleSchoolSubscription(item.email, enabled)
        Toast.makeText(
                        localContext,
                        if (enabled) "Abonnement activé pour 1 an !" else "École passée en non-abonnée.",
                        Toast.LENGTH_SHORT
                )
                .show()
}
