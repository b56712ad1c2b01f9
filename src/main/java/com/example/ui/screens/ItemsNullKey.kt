package com.example.ui.screens

/**
 * Key function that always returns null, so no item gets an explicit key.
 */
internal object ItemsNullKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
