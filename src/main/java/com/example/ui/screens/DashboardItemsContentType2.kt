package com.example.ui.screens

class DashboardItemsContentType2(private val contentType: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    /**
     * Looks up the element at p1 and returns its content type.
     */
    override fun invoke(p1: Int): Any? = contentType(items[p1])
}
