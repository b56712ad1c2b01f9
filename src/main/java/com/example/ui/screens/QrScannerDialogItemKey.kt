/*
 * Turns a per-student key function into an index lookup over items; keys must be non-null.
 */
package com.example.ui.screens

import com.example.data.models.Student

class QrScannerDialogItemKey(
    private val key: (Student) -> Any,
    private val items: List<Student>
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        return key(items.get(index = index))
    }
}
