/*
 * Handles each emitted class id by reloading that class's fees and, when a school account with a
 * name is loaded, syncing that class's data from Firestore; a null id clears the fees.
 */
package com.example.ui

import com.example.data.models.SchoolAccount

import kotlinx.coroutines.flow.FlowCollector

class ClassFeesCollector(private val viewModel: SchoolViewModel) : FlowCollector<Int?> {
	override suspend fun emit(value: Int?) {
		if (value != null) {
			viewModel._classFees.value = viewModel.loadClassFees(value)
			val schoolName = viewModel._schoolAccount.value?.schoolName
			if (schoolName != null) {
				viewModel.syncSchoolDataFromFirestore(schoolName, value)
			}
		} else {
			viewModel._classFees.value = emptyList()
		}
	}
}
