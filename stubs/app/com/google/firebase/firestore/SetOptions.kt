// Stand-in for the Firebase SDK class com.google.firebase.firestore.SetOptions (only merge() is used).
package com.google.firebase.firestore

class SetOptions private constructor(internal val merge: Boolean) {
    companion object {
        @JvmStatic fun merge(): SetOptions = SetOptions(true)
    }
}
