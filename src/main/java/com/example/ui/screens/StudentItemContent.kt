/*
 * Renders one student row of a lazy list as a bordered card, showing what the student still owes
 * on their grade's class fee and a message built from the shared template for that student. Each
 * call reads the current payments, fee table and message text from the held State objects. The
 * card body comes from StudentSummaryCardContent.
 */
package com.example.ui.screens

import android.content.Context
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.example.data.models.ClassFee
import com.example.data.models.Payment
import com.example.data.models.Student
import java.text.NumberFormat

/**
 * Implements the composable (LazyItemScope, Int) function type, so an instance can serve directly
 * as per-index item content.
 */
class StudentItemContent(
    private val items: List<Student>,
    private val currency: String,
    private val payments: State<List<Payment>>,
    private val classFees: State<List<ClassFee>>,
    private val commsMessageText: MutableState<String>,
    private val context: Context,
    private val numberFormat: NumberFormat
) : @Composable (LazyItemScope, Int) -> Unit {

    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // The index must fall within items, or this throws.
        val student = items[index]
        // Total paid toward the class fee, ignoring cancelled and enrollment payments
        val paidTotal = payments.value.filter { it.studentId == student.id && !it.isCancelled && it.reason != "Inscription" && it.reason != "Réinscription" }.sumOf { it.amount }
        // A grade with no matching fee entry gives a fee of 0, so the balance is 0.
        val fee = classFees.value.find { it.grade == student.grade }?.feeAmount ?: 0L
        // Overpayment is clamped: a fee of 50000 with 60000 paid gives 0, not -10000.
        val balance = maxOf(0L, fee - paidTotal)

        val personalizedMessage = getPersonalizedMessage(commsMessageText.value, student, balance, currency)

        // A missing WhatsApp number is passed on as an empty string.
        val parentNum = student.parentWhatsApp ?: ""

        Card(
            modifier = Modifier.fillMaxWidth().padding(bottom = 8.dp),
            shape = RoundedCornerShape(12.dp),
            colors = CardDefaults.cardColors(containerColor = Color(0xFFF9FAFB)),
            border = BorderStroke(1.dp, Color(0xFFE5E7EB))
        ) {
            StudentSummaryCardContent(parentNum, personalizedMessage, context, student, numberFormat, balance, currency)
        }
    }
}
