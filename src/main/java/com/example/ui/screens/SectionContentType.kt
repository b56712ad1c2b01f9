/*
 * Turns a row index into the content type of that section.
 */
package com.example.ui.screens

class SectionContentType(private val contentType: (String) -> Any?, private val items: List<String>) : (Int) -> Any? { override fun invoke(index: Int): Any? = contentType(items[index]) }
