package com.example.ui.screens

/**
 * Key function that always returns null, so chips get no explicit key and fall back to position.
 */
object ChipItemNullKey : (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? = null
}
