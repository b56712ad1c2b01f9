/*
 * Draws one selectable section chip in a lazy list of section names: the chip is filled and bold
 * when its name equals the current selected section, and white with a thin border otherwise.
 * invoke combines the caller's change bits with its own checks on scope and index, then runs the
 * body inside a replace group or skips. A click sends the section name to the view model and never
 * writes the selection state itself.
 */
package com.example.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.BorderStroke
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.State
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.SchoolViewModel

/**
 * index reads items directly, so the row count must stay within items.size; the selected section
 * is read from its state each time the body runs.
 */
class SectionItemContent(private val items: List<String>, private val viewModel: SchoolViewModel, private val selectedSectionDelegate: State<String>) : (LazyItemScope, Int, Composer, Int) -> Unit {
                    override fun invoke(scope: LazyItemScope, index: Int, composer: Composer, changed: Int) {
                        var dirty = changed
                        sourceInformation(composer, "C152@7074L22:LazyDsl.kt#428nma")
                        // When the caller left bits 1–2 zero, the composer is asked about scope:
                        // 0b0100 marks it changed and 0b0010 unchanged; the next line does the
                        // same for index in bits 4–5.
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
                            val section = items[index]
                            // endReplaceGroup after the chip closes this group, so the two calls
                            // must stay paired.
                            composer.startReplaceGroup(-2073547487)
                            // Plain string equality is used, so two rows with the same name would
                            // both show as selected.
                            val isSelected = dashboardScreenSelectedSection(selectedSectionDelegate) == section
                            val bgColor = if (isSelected) Color(0xFF0F56E3) else Color.White
                            val textColor = if (isSelected) Color.White else Color(0xFF4B5563)
                            // A selected chip gets no border; the null here makes the modifier
                            // chain below add none.
                            val borderStroke = if (isSelected) null else BorderStroke(1.dp, Color(0xFFE5E7EB))

                            // Clip comes before the background so the fill is rounded, and
                            // clickable wraps the padding so the whole padded chip answers taps.
                            dashboardComposable(composer) { Box(
                                modifier = Modifier
                                    .clip(RoundedCornerShape(20.dp))
                                    .background(bgColor)
                                    .then(
                                        if (borderStroke != null) Modifier.border(borderStroke, RoundedCornerShape(20.dp))
                                        else Modifier,
                                    )
                                    .clickable { viewModel.setSection(section) }
                                    .padding(horizontal = 16.dp, vertical = 8.dp),
                                contentAlignment = Alignment.TopStart,
                            ) {
                                // Only the weight and color change between selected and unselected
                                // text; the size stays 12 sp in both.
                                Text(
                                    text = section,
                                    color = textColor,
                                    fontSize = 12.sp,
                                    fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Medium,
                                )
                            } }

                            composer.endReplaceGroup()
                            if (isTraceInProgress()) traceEventEnd()
                        } else {
                            // Skipping leaves the chip's earlier content in place.
                            composer.skipToGroupEnd()
                        }
                    }
                }
