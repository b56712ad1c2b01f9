package com.example.ui.util

/** The class payment report's table row; one type under both names. */
typealias ClassPaymentRow = com.example.ui.screens.ClassPaymentReportRow
