package com.example.ui.screens

/**
 * Returns null for every item, so no content type is given.
 */
internal class GradeItemNullContentType : (String) -> Nothing? {
    /**
     * The Nothing? return type lets the compiler prove the result is null.
     */
    override fun invoke(item: String): Nothing? {
        return null
    }
}
