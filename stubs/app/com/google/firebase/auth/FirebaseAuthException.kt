// Stand-in for the Firebase SDK class com.google.firebase.auth.FirebaseAuthException: why an auth call failed.
package com.google.firebase.auth

class FirebaseAuthException(message: String) : Exception(message)
