/*
 * Maps a list index to the content type computed for that item.
 */
package com.example.ui.screens

internal class FeeOnlyGradeItemContentType(
    private val contentType: (String) -> Any?,
    private val items: List<String>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
