package com.example.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilterChip
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

/**
 * Item content for the class chip row: one [FilterChip] per class name, selected when it
 * matches the currently selected class.
 */
class ClassChipItemContent(
    private val items: List<String>,
    private val commsSelectedClass: MutableState<String?>
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
            scope: LazyItemScope,
        index: Int
    ) {
        // Throws for an index outside items, so the row must use items.size as its item count.
        val cls = items[index]
        // Only an exact match selects a chip; a null selection selects none.
        val selected = commsSelectedClass.value == cls

        // Keyed on cls so the handler is rebuilt when a reused slot shows a different class.
        val onClick = remember(cls) {
            SelectClassOnClick(cls, commsSelectedClass)
        }

        // Selection comes from cls alone, so two chips with the same class name are selected
        // together.
        FilterChip(
            selected = selected,
            onClick = onClick,
            label = ChipLabelText(cls),
            leadingIcon = null,
        )
    }
}
