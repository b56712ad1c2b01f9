package com.example.ui.screens

/**
 * Returns null as content type for every item.
 */
internal object MonthItemNullContentType : (Any?) -> Any? {
    /**
     * The item argument is ignored, so a null entry in the list causes no error.
     */
    override fun invoke(item: Any?): Any? = null
}
