package com.example.ui.screens

class DashboardItemsContentType1(private val contentType: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    /**
     * Maps an index to the content type of its element; p1 must be a valid index into items.
     */
    override fun invoke(p1: Int): Any? = contentType(items[p1])
}
