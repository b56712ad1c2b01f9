package com.example.ui.screens

class SchoolYearKey(private val key: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    /**
     * Throws IndexOutOfBoundsException when index is outside items; key sees the year, not the
     * index.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
