/*
 * Turns a per-item content-type lambda into an index-based one by looking up items[index] first.
 */
package com.example.ui.screens

import com.example.ui.SchoolAdminItem

internal class RequestItemsContentType(
    private val contentType: (SchoolAdminItem) -> Any?,
    private val items: List<SchoolAdminItem>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
