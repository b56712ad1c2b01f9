package com.example.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.SchoolViewModel

// Row content for one entry of the school year selection list.
internal fun schoolYearRowItem(
    schoolYears: List<String>,
    viewModel: SchoolViewModel,
    selectedSchoolYear: State<String>,
    showSchoolYearDialog: MutableState<Boolean>
): @Composable (LazyItemScope, Int) -> Unit = { scope: LazyItemScope, index: Int ->
                                val year = schoolYears[index]
                                val isSelected = year == selectedSchoolYear.value
                                val onClick = remember(viewModel, year) {
                                    {
                                        // Selecting closes the dialog, so a tap both sets the view
                                        // model's year and dismisses the list. The lambda is
                                        // remembered per view model and year so a recomposition
                                        // reuses it instead of allocating a new click handler.
                                        viewModel.setSelectedSchoolYear(year)
                                        showSchoolYearDialog.value = false
                                    }
                                }

                                Row(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .clip(RoundedCornerShape(12.dp))
                                        .background(if (isSelected) Color(0xFF0F56E3).copy(alpha = 0.1f) else Color.Transparent)
                                        .clickable(onClick = onClick)
                                        .padding(horizontal = 16.dp, vertical = 12.dp),
                                    horizontalArrangement = Arrangement.SpaceBetween,
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    // The selected year is shown in blue and bold while the others
                                    // are grey and medium weight, so the text style and the tinted
                                    // row background mark the same row.
                                    Text(
                                        text = year,
                                        color = if (isSelected) Color(0xFF0F56E3) else Color(0xFF4B5563),
                                        fontSize = 15.sp,
                                        fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Medium
                                    )
                                    // The check icon appears only on the row whose year equals the
                                    // selected value. If two entries hold the same string, both
                                    // rows show as selected.
                                    if (isSelected) {
                                        Icon(
                                            imageVector = Icons.Default.Check,
                                            contentDescription = "Sélectionné",
                                            modifier = Modifier.size(20.dp),
                                            tint = Color(0xFF0F56E3)
                                        )
                                    }
                                }
                            }
