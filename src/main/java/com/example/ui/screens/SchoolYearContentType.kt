package com.example.ui.screens

class SchoolYearContentType(private val contentType: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    /**
     * Maps an index to the content type of its year; index must be a valid index into items.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
