// Stand-in for the Firebase SDK class com.google.firebase.firestore.CollectionReference (in-memory).
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class CollectionReference internal constructor(private val firestore: FirebaseFirestore, val path: String) {
    val id: String get() = path.substringAfterLast('/')

    fun document(documentPath: String): DocumentReference {
        val fullPath = "$path/$documentPath"
        val segments = fullPath.split('/')
        require(segments.size % 2 == 0 && segments.none { it.isEmpty() }) {
            "Invalid document reference. Document references must have an even number of segments, but $fullPath has ${segments.size}"
        }
        return DocumentReference(firestore, fullPath)
    }

    /** A new document with a random 20-character id, as the SDK makes them. */
    fun document(): DocumentReference =
        document((1..20).map { AUTO_ID_CHARS.random() }.joinToString(""))

    /**
     * Unlike the SDK, which completes get() later from server or cache, this Task is already
     * complete when returned.
     */
    fun get(): Task<QuerySnapshot> = Tasks.forResult(firestore.snapshotOf(path))

    fun addSnapshotListener(listener: EventListener<QuerySnapshot>): ListenerRegistration =
        firestore.listen(path, listener)

    private companion object {
        const val AUTO_ID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"
    }
}
