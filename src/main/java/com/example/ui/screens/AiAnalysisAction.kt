package com.example.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import java.text.NumberFormat
import kotlinx.coroutines.CoroutineScope

// Holds the AI button's values and forwards them to openAiAnalysis.
class AiAnalysisAction(
    val aiContext: MutableState<*>,
    val scope: CoroutineScope,
    val showQr: MutableState<*>,
    val showReport: MutableState<*>,
    val showYearDialog: MutableState<*>,
    val collected: Long,
    val spent: Long,
    val currency: String,
    val students: State<*>,
    val payments: State<*>,
    val classFees: State<*>,
    val numberFormat: NumberFormat,
    val expenses: State<*>,
    val showAi: MutableState<*>
) : Function0<Any?> {

    /**
     * Takes no arguments, so everything the action needs must have been captured beforehand. The
     * two amounts and the currency are the values current when the holder was built; later changes
     * reach the action only through the State and MutableState fields.
     */
    override fun invoke(): Any? {
        // The arguments are positional and five of them share the type MutableState<*>, so
        // swapping two would still compile while driving the wrong flag. Keep this order matched
        // to openAiAnalysis's parameter list.
        return openAiAnalysis(aiContext, scope, showQr, showReport, showYearDialog, collected, spent, currency, students, payments, classFees, numberFormat, expenses, showAi)
    }
}
