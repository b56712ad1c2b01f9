package com.example.ui.screens

/**
 * Used as a content type provider that yields null for every item, so all recent payments share
 * one type.
 */
internal object RecentPaymentNullContentType : (Any?) -> Nothing? {
    /**
     * The Nothing? return type lets this fill any (Any?) -> Any? content type slot.
     */
    override fun invoke(item: Any?): Nothing? = null
}
