package com.example.ui.screens

class DashboardItemsKey1(private val key: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    /**
     * Throws IndexOutOfBoundsException when p1 is outside items; key sees the element, not the
     * index.
     */
    override fun invoke(p1: Int): Any? = key(items[p1])
}
