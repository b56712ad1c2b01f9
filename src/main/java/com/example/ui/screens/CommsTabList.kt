package com.example.ui.screens

import android.content.Context
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import java.text.NumberFormat

// Holds the comms tab's values and forwards them to commsTabContent.
class CommsTabList(
    val commsSelectedClass: MutableState<*>,
    val commsMessageText: MutableState<*>,
    val commsActiveTab: MutableState<*>,
    val students: State<*>,
    val selectedStudentId: MutableState<*>,
    val tab: MutableState<*>,
    val currency: String,
    val payments: State<*>,
    val classFees: State<*>,
    val context: Context,
    val numberFormat: NumberFormat
) : Function1<LazyListScope, Any?> {

    /**
     * Runs while the lazy list is built. The captured states are read at that point, and
     * commsTabContent receives them in declaration order followed by the list scope.
     */
    override fun invoke(listScope: LazyListScope): Any? {
        return commsTabContent(commsSelectedClass, commsMessageText, commsActiveTab, students, selectedStudentId, tab, currency, payments, classFees, context, numberFormat, listScope)
    }
}
