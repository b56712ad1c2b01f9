package com.example.ui

import com.example.data.models.Subject

internal class SchoolViewModelSubjectsFilter {
	suspend operator fun invoke(
		subjects: List<Subject>,
		selectedSectionFilter: String?
	): List<Subject> = subjects.filter { subject ->
		selectedSectionFilter == null || selectedSectionFilter == "Toutes les sections" || subject.section == selectedSectionFilter
	}
}
