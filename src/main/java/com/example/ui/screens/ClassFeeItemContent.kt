/*
 * Draws one row per grade in a fee list: the grade name, its configured fee or a red
 * not-configured label, and, for founders, an edit button that hands the grade and its amount to
 * shared edit state.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.models.ClassFee
import java.text.NumberFormat

// Content of an item within the [gradeFees] section of a LazyColumn.
internal class ClassFeeItemContent(
    val gradeFees: List<String>,
    val classFeesDelegate: State<List<ClassFee>>,
    val isFounder: Boolean,
    val numberFormat: NumberFormat,
    val currency: String,
    val editGradeFeeTarget: MutableState<String?>,
    val editFeeAmountString: MutableState<String>
) {
    @Composable
    operator fun invoke(
        @Suppress("UNUSED_PARAMETER") itemScope: LazyItemScope,
        index: Int
    ) {
        val grade = gradeFees[index]
            // Takes the first ClassFee whose grade equals this one; later duplicates for the same
            // grade are never shown.
            val feeConfig = dashboardScreenClassFees(classFeesDelegate).find { it.grade == grade }
            // No matching entry gives 0, which the label below treats as not configured.
            val feeAmount = feeConfig?.feeAmount ?: 0L

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 8.dp, vertical = 4.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The weight makes the text column take the leftover width, so the button stays at
                // the right edge.
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        text = grade,
                        fontWeight = FontWeight.Bold,
                        fontSize = 13.sp
                    )
                    // Any amount of 0 or below shows 'Non configuré' in red; 1 or more shows the
                    // formatted amount and currency in green.
                    Text(
                        text = if (feeAmount > 0L) "${numberFormat.format(feeAmount)} $currency" else "Non configuré",
                        color = if (feeAmount > 0L) Color(0xFF10B981) else Color(0xFFEF4444),
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Medium
                    )
                }
                // Non-founders see the fee but get no way to change it.
                if (isFounder) {
                    // Remembering with grade and feeAmount as keys gives a fresh click handler
                    // whenever either changes, so the edit starts from the amount currently shown.
                    Button(
                        onClick = remember(grade, feeAmount) {
                            // Receives the grade, its amount and the two edit-state holders, which
                            // every row shares.
                            dashboardScreenGradeFeeEdit(
                                grade = grade,
                                feeAmount = feeAmount,
                                editGradeFeeTarget = editGradeFeeTarget,
                                editFeeAmountString = editFeeAmountString
                            )
                        },
                        modifier = Modifier.height(32.dp),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = Color(0xFFEFF6FF),
                            contentColor = Color(0xFF1E3A8A)
                        ),
                        contentPadding = PaddingValues(horizontal = 12.dp, vertical = 0.dp)
                    ) {
                        dashboardScreenFeeButtonLabel()
                    }
                }
            }
        // Each row, the last one included, ends with a divider.
        HorizontalDivider(color = Color(0xFFF3F4F6))
    }
}
