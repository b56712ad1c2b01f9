package com.example.ui.components

/**
 * Default content type selector: every item gets the null content type.
 */
internal class NullChatMessageContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
