// Stand-in for the Firebase SDK class com.google.firebase.firestore.DocumentReference (in-memory).
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class DocumentReference internal constructor(private val firestore: FirebaseFirestore, val path: String) {
    val id: String get() = path.substringAfterLast('/')
    private val parentPath: String get() = path.substringBeforeLast('/')

    fun collection(collectionPath: String): CollectionReference = firestore.collection("$path/$collectionPath")

    /** Replaces the whole document. */
    fun set(data: Map<String, Any?>): Task<Void> {
        // Unlike the SDK, values are kept exactly as given (an Int stays an Int, not a Long), and
        // the Task is already complete.
        firestore.write(parentPath, id, data.toMap())
        return Tasks.forResult(null)
    }

    /** With SetOptions.merge(), only the given fields change (nested maps merged too); the others stay. */
    fun set(data: Map<String, Any?>, options: SetOptions): Task<Void> {
        if (!options.merge) return set(data)
        synchronized(firestore) {
            firestore.write(parentPath, id, merge(firestore.read(parentPath, id).orEmpty(), data))
        }
        return Tasks.forResult(null)
    }

    fun delete(): Task<Void> {
        firestore.write(parentPath, id, null)
        return Tasks.forResult(null)
    }

    fun get(): Task<DocumentSnapshot> = Tasks.forResult(DocumentSnapshot(id, firestore.read(parentPath, id)))

    private fun merge(old: Map<String, Any?>, new: Map<String, Any?>): Map<String, Any?> =
        old + new.mapValues { (field, value) ->
            val previous = old[field]
            @Suppress("UNCHECKED_CAST")
            if (value is Map<*, *> && previous is Map<*, *>) merge(previous as Map<String, Any?>, value as Map<String, Any?>)
            else value
        }
}
