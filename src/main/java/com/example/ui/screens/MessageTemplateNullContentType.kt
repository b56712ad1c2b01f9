package com.example.ui.screens

/**
 * Always yields null regardless of the template passed in.
 */
object MessageTemplateNullContentType : (Any?) -> Nothing? {
    /**
     * One shared stateless object; the Nothing? type means the result is always null.
     */
    override fun invoke(item: Any?): Nothing? = null
}
