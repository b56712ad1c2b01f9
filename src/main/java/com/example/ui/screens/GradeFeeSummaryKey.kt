package com.example.ui.screens

/**
 * Adapts an item-based key lambda to the index-based form lazy lists take.
 */
class GradeFeeSummaryKey(private val key: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    /**
     * Passes the grade at index to key; an index outside items throws.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
