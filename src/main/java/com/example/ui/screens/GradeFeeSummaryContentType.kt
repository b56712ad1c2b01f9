package com.example.ui.screens

/**
 * Index-to-content-type adapter; an index outside items throws IndexOutOfBoundsException.
 */
class GradeFeeSummaryContentType(private val contentType: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    /**
     * Looks up the grade at index and returns its content type.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
