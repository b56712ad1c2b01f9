package com.example.ui.screens

/**
 * Content type function that always returns null, so all class chips share one content type.
 */
object ClassChipNullContentType : (Any?) -> Nothing? {
    /**
     * The item is ignored entirely, so any value, null included, is accepted.
     */
    override fun invoke(item: Any?): Nothing? = null
}
