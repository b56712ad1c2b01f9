// Stand-in for the Firebase SDK classes com.google.firebase.firestore.QuerySnapshot and DocumentChange:
// the documents of a collection at one moment, and what changed since the listener's previous snapshot.
package com.google.firebase.firestore

class QuerySnapshot internal constructor(val documents: List<DocumentSnapshot>, val documentChanges: List<DocumentChange>)

class DocumentChange internal constructor(val type: Type, val document: QueryDocumentSnapshot) {
    enum class Type { ADDED, MODIFIED, REMOVED }
}
