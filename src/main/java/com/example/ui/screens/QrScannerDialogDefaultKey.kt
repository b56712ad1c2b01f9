package com.example.ui.screens

/**
 * Default item key: returning null lets the lazy list key items by position.
 */
object QrScannerDialogDefaultKey : Function1<Any?, Any?> {
    override fun invoke(item: Any?): Any? {
        return null
    }
}
