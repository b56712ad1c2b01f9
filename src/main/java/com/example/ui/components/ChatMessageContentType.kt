/*
 * Resolves a list index to the content type of that item; indexes outside items throw.
 */
package com.example.ui.components

internal class ChatMessageContentType(
    val contentType: (Any?) -> Any?,
    val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
