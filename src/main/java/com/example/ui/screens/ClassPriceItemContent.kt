/*
 * Draws one price entry as a white card with a border and a light shadow. It takes the label and
 * amount at the given index and passes them, along with the formatter and currency, to
 * ClassPriceCardContent.
 */
package com.example.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import java.text.NumberFormat

class ClassPriceItemContent(private val items: List<Pair<String, Long>>, private val numberFormat: NumberFormat, private val currency: String) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int): Unit {
        // The pair's first value is the label and its second is the Long amount; an index outside
        // items throws.
        val (label, amount) = items[index]
        Card(
            shape = RoundedCornerShape(16.dp),
            colors = CardDefaults.cardColors(containerColor = Color.White),
            border = BorderStroke(1.dp, Color(0xFFE5E7EB)),
            modifier = Modifier
                .width(150.dp)
                .shadow(1.dp, RoundedCornerShape(16.dp))
        ) {
            ClassPriceCardContent(label, numberFormat, amount, currency)
        }
    }
}
