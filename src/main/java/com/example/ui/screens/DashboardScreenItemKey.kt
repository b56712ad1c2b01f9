package com.example.ui.screens

internal class DashboardScreenItemKey(val key: (Any?) -> Any, val items: List<Any>) : (Int) -> Any {
    /**
     * Throws if it is outside items; the key must be stable and unique.
     */
    override fun invoke(it: Int): Any = key(items[it])
}
