package com.example.ui.screens

/**
 * Key function that always yields null, so items fall back to the list's default position-based
 * keys.
 */
class ItemsDefaultKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Nothing? {
        return null
    }

    companion object {
        @JvmField
        val INSTANCE = ItemsDefaultKey()
    }
}
