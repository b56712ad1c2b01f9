package com.example.ui.screens

/**
 * Key function that returns null for every item.
 */
internal object NullItemKeyAlt : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
