// Stand-in for the Firebase SDK types com.google.firebase.firestore.EventListener, ListenerRegistration and
// FirebaseFirestoreException: the snapshot callback, its handle, and the error a failed call gives.
package com.google.firebase.firestore

fun interface EventListener<T> {
    fun onEvent(value: T, error: FirebaseFirestoreException?)
}

fun interface ListenerRegistration {
    fun remove()
}

class FirebaseFirestoreException(message: String) : Exception(message)
