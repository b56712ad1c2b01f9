/*
 * Builds the per-index item lambda for the grade fee list: the index selects a grade from
 * gradesToDisplay, and the lambda derives that grade's figures from the current values of the
 * three State lists. Enrollment is the number of students in that grade. The expected total is
 * enrollment times the grade's class fee, or zero when no fee entry matches. Paid is the sum of
 * non-cancelled payments made by those students, leaving out payments with reason Inscription or
 * Réinscription. The figures are then passed to FeeSummaryContent inside a white bordered card.
 */
package com.example.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.example.data.models.ClassFee
import com.example.data.models.Payment
import com.example.data.models.Student
import java.text.NumberFormat

// Card content for one grade in the tuition summary list.
internal fun gradeFeeSummaryItem(
    gradesToDisplay: List<String>,
    students: State<List<Student>>,
    classFees: State<List<ClassFee>>,
    payments: State<List<Payment>>,
    numberFormat: NumberFormat,
    currency: String
): @Composable (LazyItemScope, Int) -> Unit = { scope: LazyItemScope, index: Int ->
                                val grade = gradesToDisplay[index]
                                val gradeStudents = students.value.filter { it.grade == grade }
                                val gradeEnrollmentCount = gradeStudents.size
                                val classFee = classFees.value.find { it.grade == grade }
                                val feeAmount = classFee?.feeAmount ?: 0L
                                val totalFeesForGrade = gradeEnrollmentCount * feeAmount

                                val tuitionPayments = payments.value
                                    .filter { !it.isCancelled && it.reason != "Inscription" && it.reason != "Réinscription" }
                                    .filter { payment -> gradeStudents.any { it.id == payment.studentId } }

                                val grandTotalPaidForGrade = tuitionPayments.sumOf { it.amount }
                                val remainingDebt = (totalFeesForGrade - grandTotalPaidForGrade).coerceAtLeast(0L)
                                val progress = if (totalFeesForGrade > 0) {
                                    (grandTotalPaidForGrade.toFloat() / totalFeesForGrade.toFloat())
                                } else {
                                    // With zero students or no matching fee, the total is zero, so
                                    // progress falls back to 0 instead of dividing by zero.
                                    // Progress is not capped, so overpayment gives a value above
                                    // 1.
                                    0f
                                }

                                Card(
                                    modifier = Modifier.fillMaxWidth(),
                                    colors = CardDefaults.cardColors(containerColor = Color.White),
                                    border = BorderStroke(1.dp, Color(0xFFE5E7EB))
                                ) {
                                    // Remaining debt is clamped at zero, so an overpaid grade
                                    // shows no debt even though paid exceeds the total. For
                                    // example, 20 students at 15000 with 120000 paid gives a total
                                    // of 300000, a debt of 180000 and progress 0.4.
                                    FeeSummaryContent(
                                        progress = progress,
                                        grade = grade,
                                        gradeEnrollmentCount = gradeEnrollmentCount,
                                        numberFormat = numberFormat,
                                        feeAmount = feeAmount,
                                        currency = currency,
                                        totalFeesForGrade = totalFeesForGrade,
                                        grandTotalPaidForGrade = grandTotalPaidForGrade,
                                        remainingDebt = remainingDebt
                                    )
                                }
                            }
