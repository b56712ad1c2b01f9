/*
 * Draws one row of a lazy payment list: it picks the payment at the row index, finds its student
 * in the shared student list, and shows a white rounded card holding PaymentCardContent. invoke
 * combines the caller's change bits with its own checks on scope and index, then either runs the
 * body inside a replace group or skips to the group's end. A delete click only records the payment
 * in the shared MutableState.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.example.data.models.Payment
import com.example.data.models.Student
import java.text.NumberFormat

/**
 * invoke reads items[index], so the lazy list must never ask for a row at or beyond items.size.
 */
class PaymentItemContent(
                private val items: List<Payment>,
                private val studentsDelegate: State<List<Student>>,
                private val numberFormat: NumberFormat,
                private val currency: String,
                private val userRoleDelegate: State<String>,
                private val paymentToDeleteDelegate: MutableState<Payment?>,
            ) : (LazyItemScope, Int, Composer, Int) -> Unit {
                override fun invoke(scope: LazyItemScope, index: Int, composer: Composer, changed: Int) {
                    var dirty = changed
                    sourceInformation(composer, "C152@7074L22:LazyDsl.kt#428nma")
                    // Bits 1–2 describe scope; when the caller left them zero, the composer is
                    // asked and sets 0b0100 if changed or 0b0010 if unchanged; bits 4–5 work the
                    // same way for index on the next line.
                    if (changed and 0b0110 == 0) dirty = dirty or if (composer.changed(scope)) 0b0100 else 0b0010
                    if (changed and 0b00110000 == 0) dirty = dirty or if (composer.changed(index)) 0b00100000 else 0b00010000
                    // Skip only when neither scope nor index changed and the composer allows skipping
                    if (dirty and 0b10010011 != 0b10010010 || !composer.skipping) {
                        // A trace section is opened only while tracing is active, and the
                        // traceEventEnd after the group closes it.
                        if (isTraceInProgress()) traceEventStart(
                            -632812321, dirty, -1,
                            "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:152)",
                        )
                        val payment = items[index]
                        // endReplaceGroup after the card closes this group, so the two calls must
                        // stay paired.
                        composer.startReplaceGroup(1592138638)
                        // find scans the whole student list for each row and returns the first id
                        // matching payment.studentId, or null.
                        val student = dashboardScreenPaymentListStudents(studentsDelegate)
                            .find { it.id == payment.studentId }
                        // First name X and last name Y give "X Y"; with no matching student the
                        // fixed placeholder is shown.
                        val studentName = if (student != null) {
                            "${student.firstName} ${student.lastName}"
                        } else {
                            "Inconnu"
                        }

                        // The shadow and the card use the same 16 dp corner shape, so the shadow
                        // follows the card's outline.
                        dashboardComposable(composer) { Card(
                            modifier = Modifier.fillMaxWidth()
                                .shadow(1.dp, RoundedCornerShape(16.dp)),
                            shape = RoundedCornerShape(16.dp),
                            colors = CardDefaults.cardColors(
                                containerColor = Color.White,
                            ),
                        ) {
                            // The user role is read from its state each time the body runs, and a
                            // delete click passes this payment to
                            // dashboardScreenMarkPaymentForDeletion.
                            PaymentCardContent(
                                studentName = studentName,
                                payment = payment,
                                student = student,
                                numberFormat = numberFormat,
                                currency = currency,
                                userRole = dashboardScreenUserRole(userRoleDelegate),
                                onDeleteClick = { dashboardScreenMarkPaymentForDeletion(paymentToDeleteDelegate, payment) },
                            )
                        } }

                        composer.endReplaceGroup()
                        if (isTraceInProgress()) traceEventEnd()
                    } else {
                        // Skipping leaves the row's earlier content in place.
                        composer.skipToGroupEnd()
                    }
                }
            }
