package com.example.ui.screens

/**
 * Returns null for every element, giving no key or content type.
 */
object DashboardItemsDefault2 : (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? = null
}
