package com.example.ui.screens

/**
 * Always returns null, so the price cards share one content type.
 */
object ClassPriceNullContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? {
        return null
    }
}
