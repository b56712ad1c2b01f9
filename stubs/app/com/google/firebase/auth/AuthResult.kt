// Stand-in for the Firebase SDK type com.google.firebase.auth.AuthResult: the result of a sign-in.
package com.google.firebase.auth

class AuthResult internal constructor(val user: FirebaseUser?)
