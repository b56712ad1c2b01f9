package com.example.ui.components

/**
 * Default key selector: a null key lets the list use positional keys.
 */
internal class NullKeyB : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
