/*
 * Resolves a list index to the key of that suggestion item.
 */
package com.example.ui.components

internal class SuggestionKey(
    val key: (Any?) -> Any?,
    val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
