/*
 * Keeps subjects of the selected section. A null section or "Toutes les sections" keeps every
 * subject.
 */
package com.example.ui

import com.example.data.models.Subject

internal class SubjectsFilter {
	suspend operator fun invoke(
		subjects: List<Subject>,
		selectedSection: String?
	): List<Subject> = subjects.filter { subject ->
		selectedSection == null || selectedSection == "Toutes les sections" || subject.section == selectedSection
	}
}
