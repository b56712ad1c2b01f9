package com.example.ui.screens

/**
 * Used as a key provider that yields null for every item, so Compose falls back to position-based
 * keys.
 */
internal object DashboardScreenNullItemKey : (Any?) -> Nothing? {
    override fun invoke(it: Any?): Nothing? = null
}
