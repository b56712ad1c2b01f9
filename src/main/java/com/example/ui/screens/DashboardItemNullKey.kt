package com.example.ui.screens

/**
 * Always returns null, leaving dashboard items keyed by position.
 */
object DashboardItemNullKey : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        return null
    }
}
