/*
 * Builds a click handler that approves the school's subscription through the view model, keyed by
 * the school's email.
 */
package com.example.ui.screens

import com.example.ui.SchoolAdminItem
import com.example.ui.SchoolViewModel
import com.example.ui.approveSchoolSubscription

internal fun approveSchoolAction(viewModel: SchoolViewModel, item: SchoolAdminItem): () -> Unit = {
    viewModel.approveSchoolSubscription(item.email)
}
