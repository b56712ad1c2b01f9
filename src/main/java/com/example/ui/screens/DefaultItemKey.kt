package com.example.ui.screens

/**
 * Default key function that returns null for every item.
 */
internal object DefaultItemKey : Function1<Any?, Nothing?> {
    override fun invoke(item: Any?): Nothing? = null
}
