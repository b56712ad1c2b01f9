// Stand-in for the Firebase SDK class com.google.firebase.auth.FirebaseUser: the signed-in account.
package com.google.firebase.auth

class FirebaseUser internal constructor(val email: String?)
