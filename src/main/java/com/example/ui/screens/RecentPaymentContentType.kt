/*
 * Maps a list index to its item's content type through contentType.
 */
package com.example.ui.screens

internal class RecentPaymentContentType(val contentType: (Any?) -> Any?, val items: List<Any>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
