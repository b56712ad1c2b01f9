/*
 * Turns a per-item key lambda into an index-based one by looking up items[index] first.
 */
package com.example.ui.screens

import com.example.ui.SchoolAdminItem

internal class RequestItemsKey(
    private val key: (SchoolAdminItem) -> Any?,
    private val items: List<SchoolAdminItem>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
