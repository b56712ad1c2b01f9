package com.example.ui.screens

/**
 * Index-based adapter; an index outside items throws from the list access.
 */
class MessageTemplateContentType(private val contentType: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    /**
     * Resolves the content type from the template at index.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
