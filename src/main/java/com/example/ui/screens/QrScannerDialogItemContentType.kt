/*
 * Turns a per-student content-type function into an index lookup; an index outside items throws.
 */
package com.example.ui.screens

import com.example.data.models.Student

class QrScannerDialogItemContentType(
    private val contentType: (Student) -> Any?,
    private val items: List<Student>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
