package com.example.ui.screens

/**
 * Content type that is always null, so all items share one type.
 */
internal object SchoolItemsNullContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
