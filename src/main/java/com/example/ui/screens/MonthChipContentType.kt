/*
 * Maps an index to contentType of the item at that index.
 */
package com.example.ui.screens

internal class MonthChipContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
