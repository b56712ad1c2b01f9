/*
 * Builds a click handler that asks the view model to force the school's subscription to expire,
 * keyed by email, and then shows a short toast naming that email.
 */
package com.example.ui.screens

import android.content.Context
import android.widget.Toast
import com.example.ui.SchoolAdminItem
import com.example.ui.SchoolViewModel
import com.example.ui.forceExpireSchool

internal fun forceExpireSchoolAction(
        viewModel: SchoolViewModel,
        item: SchoolAdminItem,
        localContext: Context
): () -> Unit = {
        viewModel.forceExpireSchool(item.email)
        Toast.makeText(localContext, "Expiration simulée pour " + item.email, Toast.LENGTH_SHORT).show()
}
