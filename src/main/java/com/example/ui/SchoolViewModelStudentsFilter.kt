package com.example.ui

import com.example.data.models.Student

internal class SchoolViewModelStudentsFilter {
	suspend operator fun invoke(
		students: List<Student>,
		selectedYearProp: String?,
		selectedSectionProp: String?
	): List<Student> = students.filter { student ->
		val matchesYear = selectedYearProp == null || selectedYearProp == "Toutes les années" || student.schoolYear == selectedYearProp
		val matchesSection = selectedSectionProp == null || selectedSectionProp == "Toutes les sections" || student.section == selectedSectionProp
		matchesYear && matchesSection
	}
}
