/*
 * Returns null as the content type for any item given.
 */
package com.example.ui.screens

object SectionNullContentType : (Any?) -> Any? { override fun invoke(item: Any?): Any? = null }
