package com.example.ui.screens

/**
 * items holds no nulls, so key is only ever called with a non-null value.
 */
internal class RecentPaymentKey(val key: (Any?) -> Any, val items: List<Any>) : (Int) -> Any {
    /**
     * Throws if index is outside items; the key must be stable and unique.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
