package com.example.ui.screens

/**
 * Default content type: null for every student, so all rows share one type.
 */
object QrScannerDialogItemNullContentType : Function1<Any?, Any?> {
    /**
     * The item is ignored entirely, so any argument, including null, is accepted.
     */
    override fun invoke(item: Any?): Any? {
        return null
    }
}
