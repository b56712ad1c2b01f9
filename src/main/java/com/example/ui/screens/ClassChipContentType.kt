package com.example.ui.screens

/**
 * Resolves the content type of the class chip at the given index.
 */
class ClassChipContentType(private val contentType: (String) -> Any?, private val items: List<String>) : (Int) -> Any? {

    /**
     * A null result from contentType leaves the chip without a content type.
     */
    override fun invoke(index: Int): Any? {
        // Throws for an index outside items; items must be the list whose size was given as the
        // count.
        return contentType(items[index])
    }
}
