/*
 * Filters students by school year and section. A null value or the French "all" label turns off
 * that test.
 */
package com.example.ui

import com.example.data.models.Student

internal class StudentsFilter {
	/**
	 * A student is kept only if it passes both tests.
	 */
	suspend operator fun invoke(
		students: List<Student>,
		selectedYear: String?,
		selectedSection: String?
	): List<Student> = students.filter { student ->
		val matchesYear = selectedYear == null || selectedYear == "Toutes les années" || student.schoolYear == selectedYear
		val matchesSection = selectedSection == null || selectedSection == "Toutes les sections" || student.section == selectedSection
		matchesYear && matchesSection
	}
}
