package com.example.ui.screens

/**
 * Wraps a per-template key lambda for index-based lookup in lazy lists.
 */
class MessageTemplateKey(private val key: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    /**
     * Keys by template; index must lie within items or the access throws.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
