package com.example.ui.screens

/**
 * Always yields null regardless of the element passed in.
 */
object DashboardItemsDefault3 : (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? = null
}
