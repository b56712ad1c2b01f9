/*
 * Turns a row index into the key of that section name.
 */
package com.example.ui.screens

class SectionKey(private val key: (String) -> Any, private val items: List<String>) : (Int) -> Any { override fun invoke(index: Int): Any = key(items[index]) }
