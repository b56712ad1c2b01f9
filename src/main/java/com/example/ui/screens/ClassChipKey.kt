package com.example.ui.screens

/**
 * Resolves the key of the class chip at the given index.
 */
class ClassChipKey(private val key: (String) -> Any, private val items: List<String>) : (Int) -> Any {

    /**
     * Throws if index is outside items; the list must match the item count.
     */
    override fun invoke(index: Int): Any {
        // Keys must be distinct across items, because the lazy list rejects duplicate keys.
        return key(items[index])
    }
}
