package com.example.ui

/**
 * Returns first minus second, e.g. balance(5000, 1200) is 3800.
 */
internal fun balance(first: Long, second: Long): Long = first - second
