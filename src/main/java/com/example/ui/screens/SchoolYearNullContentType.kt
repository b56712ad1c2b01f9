package com.example.ui.screens

/**
 * Returns null for any year, so the year rows share one content type.
 */
object SchoolYearNullContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
