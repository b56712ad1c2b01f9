package com.example.ui

/**
 * Returns collected minus spent, e.g. balance(5000, 1200) is 3800.
 */
internal fun balance(collected: Long, spent: Long): Long = collected - spent
