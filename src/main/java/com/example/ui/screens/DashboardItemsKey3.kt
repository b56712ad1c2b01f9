package com.example.ui.screens

class DashboardItemsKey3(private val key: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    /**
     * Keys by element; p1 must index into items or the access throws.
     */
    override fun invoke(p1: Int): Any? = key(items[p1])
}
