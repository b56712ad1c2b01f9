// Stand-in for the Firebase SDK class com.google.firebase.auth.FirebaseAuth: e-mail/password accounts kept in memory.
// Only accounts added by the stand-in's own addAccount exist; no account is built in.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseAuth private constructor() {
    private val passwords = HashMap<String, String>()

    @Volatile var currentUser: FirebaseUser? = null
        private set

    /**
     * Returns an already completed task, unlike the SDK, whose sign-in completes later.
     */
    fun signInWithEmailAndPassword(email: String, password: String): Task<AuthResult> = synchronized(this) {
        when (passwords[email]) {
            null -> Tasks.forException(FirebaseAuthException("There is no user record corresponding to this identifier. The user may have been deleted."))
            password -> FirebaseUser(email).let { currentUser = it; Tasks.forResult(AuthResult(it)) }
            else -> Tasks.forException(FirebaseAuthException("The password is invalid or the user does not have a password."))
        }
    }

    fun sendPasswordResetEmail(email: String): Task<Void> = synchronized(this) {
        if (email !in passwords) return Tasks.forException(FirebaseAuthException("There is no user record corresponding to this identifier. The user may have been deleted."))
        Tasks.forResult(null)
    }

    /** Stand-in only (tests, start): creates an e-mail/password account. */
    fun addAccount(email: String, password: String) = synchronized(this) { passwords[email] = password }

    /** Stand-in only (tests): forgets every account and the signed-in user. */
    fun reset() = synchronized(this) {
        passwords.clear()
        currentUser = null
    }

    companion object {
        private val shared = FirebaseAuth()

        @JvmStatic fun getInstance(): FirebaseAuth = shared
    }
}
