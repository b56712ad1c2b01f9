package com.example.ui.screens

/**
 * Content type function that always yields null, so every payment of the history shares one
 * content type.
 */
class PaymentHistoryNullContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Nothing? {
        return null
    }

    companion object {
        @JvmField
        val INSTANCE = PaymentHistoryNullContentType()
    }
}
