// Stand-in for the Firebase SDK class com.google.firebase.firestore.FirebaseFirestore: one process-wide,
// in-memory tree of collections and documents, with snapshot listeners called on the main looper.
package com.google.firebase.firestore

import android.os.Handler
import android.os.Looper
import java.util.TreeMap

class FirebaseFirestore private constructor() {
    // Collection path -> (document id -> fields); ids stay sorted, the order the service returns them in.
    private val collections = HashMap<String, TreeMap<String, Map<String, Any?>>>()
    private val listeners = HashMap<String, MutableList<Registration>>()

    fun collection(collectionPath: String): CollectionReference {
        val segments = collectionPath.split('/')
        require(segments.size % 2 == 1 && segments.none { it.isEmpty() }) {
            "Invalid collection reference. Collection references must have an odd number of segments, but $collectionPath has ${segments.size}"
        }
        return CollectionReference(this, collectionPath)
    }

    /** Stand-in only (tests, start): drops every document and every snapshot listener. */
    fun clearAll() = synchronized(this) {
        collections.clear()
        listeners.values.flatten().forEach { it.active = false }
        listeners.clear()
    }

    internal fun read(collectionPath: String, id: String): Map<String, Any?>? =
        synchronized(this) { collections[collectionPath]?.get(id) }

    internal fun snapshotOf(collectionPath: String, changes: List<DocumentChange> = emptyList()): QuerySnapshot =
        synchronized(this) {
            val docs = collections[collectionPath].orEmpty().map { (id, data) -> QueryDocumentSnapshot(id, data) }
            QuerySnapshot(docs, changes)
        }

    /** Writes (or with null removes) one document and tells the collection's listeners what changed. */
    internal fun write(collectionPath: String, id: String, data: Map<String, Any?>?) = synchronized(this) {
        val docs = collections.getOrPut(collectionPath) { TreeMap() }
        val old = docs[id]
        if (data == null) docs.remove(id) else docs[id] = data
        val change = when {
            old == data -> return@synchronized
            data == null -> DocumentChange(DocumentChange.Type.REMOVED, QueryDocumentSnapshot(id, old!!))
            old == null -> DocumentChange(DocumentChange.Type.ADDED, QueryDocumentSnapshot(id, data))
            else -> DocumentChange(DocumentChange.Type.MODIFIED, QueryDocumentSnapshot(id, data))
        }
        val snapshot = snapshotOf(collectionPath, listOf(change))
        listeners[collectionPath].orEmpty().forEach { it.deliver(snapshot) }
    }

    /** As the service does, a new listener first gets every current document as ADDED. */
    internal fun listen(collectionPath: String, listener: EventListener<QuerySnapshot>): ListenerRegistration =
        synchronized(this) {
            val registration = Registration(listener)
            listeners.getOrPut(collectionPath) { mutableListOf() }.add(registration)
            val current = snapshotOf(collectionPath)
            registration.deliver(QuerySnapshot(current.documents, current.documents.map {
                DocumentChange(DocumentChange.Type.ADDED, it as QueryDocumentSnapshot)
            }))
            ListenerRegistration {
                synchronized(this) {
                    registration.active = false
                    listeners[collectionPath]?.remove(registration)
                }
            }
        }

    private class Registration(val listener: EventListener<QuerySnapshot>) {
        @Volatile var active = true

        fun deliver(snapshot: QuerySnapshot) {
            Handler(Looper.getMainLooper()).post { if (active) listener.onEvent(snapshot, null) }
        }
    }

    companion object {
        private val shared = FirebaseFirestore()

        /**
         * Needs no initialized FirebaseApp, unlike the SDK's getInstance, which throws without
         * one.
         */
        @JvmStatic fun getInstance(): FirebaseFirestore = shared
    }
}
