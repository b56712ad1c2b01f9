package com.example.ui.screens

class DashboardItemsKey2(private val key: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    /**
     * Passes the element at p1 to key; an index outside items throws.
     */
    override fun invoke(p1: Int): Any? = key(items[p1])
}
