// Stand-in for the Firebase SDK classes com.google.firebase.firestore.DocumentSnapshot and QueryDocumentSnapshot:
// the fields of one document as they were written; the typed getters behave as the SDK's.
package com.google.firebase.firestore

open class DocumentSnapshot internal constructor(val id: String, private val fields: Map<String, Any?>?) {
    fun exists(): Boolean = fields != null

    /**
     * Dotted names aren't split into nested paths here, unlike the SDK.
     */
    fun get(field: String): Any? = fields?.get(field)

    fun getString(field: String): String? = typed(field, String::class.java)

    fun getBoolean(field: String): Boolean? = typed(field, Boolean::class.javaObjectType)

    fun getLong(field: String): Long? = typed(field, Number::class.java)?.toLong()

    fun getDouble(field: String): Double? = typed(field, Number::class.java)?.toDouble()

    // As the SDK: a missing or null field gives null, a value of another type throws.
    private fun <T> typed(field: String, type: Class<T>): T? {
        val value = get(field) ?: return null
        if (!type.isInstance(value)) throw RuntimeException("Field '$field' is not a ${type.name}")
        return type.cast(value)
    }
}

class QueryDocumentSnapshot internal constructor(id: String, fields: Map<String, Any?>) : DocumentSnapshot(id, fields)
