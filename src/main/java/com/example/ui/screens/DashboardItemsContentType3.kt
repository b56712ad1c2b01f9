package com.example.ui.screens

class DashboardItemsContentType3(private val contentType: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    /**
     * Resolves the content type from the element at index p1.
     */
    override fun invoke(p1: Int): Any? = contentType(items[p1])
}
