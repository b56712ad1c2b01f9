package com.example.ui.screens

/**
 * Returns null for every grade, giving no content type.
 */
object GradeFeeSummaryNullContentType : (Any?) -> Nothing? {
    /**
     * Declared as an object, so every caller shares one stateless instance.
     */
    override fun invoke(item: Any?): Nothing? = null
}
