/*
 * Draws one recent-payment card in a lazy list. It takes the payment at the index, looks up its
 * student by id in the current student list, and passes the name, grade and payment to
 * dashboardScreenPaymentCardContent inside a white card with a light border.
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
import com.example.data.models.Payment
import com.example.data.models.Student
import java.text.NumberFormat

// Content of an item within the [recentPayments] section of a LazyColumn.
internal class RecentPaymentItemContent(
    val recentPayments: List<Payment>,
    val studentsDelegate: State<List<Student>>,
    val numberFormat: NumberFormat,
    val currency: String
) {
    @Composable
    operator fun invoke(
        @Suppress("UNUSED_PARAMETER") itemScope: LazyItemScope,
        index: Int
    ) {
        // The list holds the newest payments, at most five; an index outside it throws
        // IndexOutOfBoundsException.
        val payment = recentPayments[index]
            // Uses the first student whose id equals payment.studentId. If none matches, student
            // stays null.
            val student = dashboardScreenStudentList(studentsDelegate).find { it.id == payment.studentId }
            // The name is the last name followed by the first name. A missing student shows the
            // fallback label and an empty grade.
            val studentName = student?.let { "${it.lastName} ${it.firstName}" } ?: "Élève inconnu"
            val studentGrade = student?.grade ?: ""

            Card(
                modifier = Modifier.fillMaxWidth(),
                colors = CardDefaults.cardColors(containerColor = Color.White),
                border = BorderStroke(1.dp, Color(0xFFE5E7EB))
            ) {
                // The call builds the card's content, and the trailing () runs it at once inside
                // the Card.
                dashboardScreenPaymentCardContent(
                    studentName = studentName,
                    student = student,
                    studentGrade = studentGrade,
                    payment = payment,
                    numberFormat = numberFormat,
                    currency = currency
                )()
            }
    }
}
