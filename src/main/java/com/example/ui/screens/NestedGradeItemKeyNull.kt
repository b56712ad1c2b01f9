package com.example.ui.screens

/**
 * Returns null for every item, so no stable key is given.
 */
internal class NestedGradeItemKeyNull : (String) -> Nothing? {
    override fun invoke(item: String): Nothing? {
        return null
    }
}
