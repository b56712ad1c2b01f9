package com.example.ui.screens

/**
 * Returns null for any element, so callers get a null key or content type.
 */
object DashboardItemsDefault1 : (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? = null
}
