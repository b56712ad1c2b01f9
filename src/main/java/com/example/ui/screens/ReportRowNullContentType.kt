package com.example.ui.screens

/**
 * Content type function that returns null for every row.
 */
internal object ReportRowNullContentType : Function1<Any?, Nothing?> {
    /**
     * With Nothing? as its return type, this can only ever produce null.
     */
    override fun invoke(item: Any?): Nothing? = null
}
