/*
 * Gives the null content type to any item passed in.
 */
package com.example.ui.screens

object PaymentNullContentType : (Any?) -> Any? { override fun invoke(item: Any?): Any? = null }
