/*
 * Maps an index to the key of the item at that index.
 */
package com.example.ui.screens

internal class MonthItemKey(
    private val key: (Any?) -> Any,
    private val items: List<*>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
