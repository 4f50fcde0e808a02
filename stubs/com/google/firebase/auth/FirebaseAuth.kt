// Stand-in for Firebase Authentication (com.google.firebase:firebase-auth), which no reachable
// registry serves: accounts are kept in memory; only the members the app calls exist.
package com.google.firebase.auth

import android.net.Uri
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

class FirebaseAuth private constructor() {

    fun interface AuthStateListener {
        fun onAuthStateChanged(auth: FirebaseAuth)
    }

    private class Account(val password: String, val user: FirebaseUser)

    private val accounts = HashMap<String, Account>()
    private val listeners = CopyOnWriteArrayList<AuthStateListener>()

    @Volatile
    var currentUser: FirebaseUser? = null
        private set

    /** Like Firebase, the listener hears the current state at once, then every change. */
    fun addAuthStateListener(listener: AuthStateListener) {
        listeners += listener
        listener.onAuthStateChanged(this)
    }

    fun removeAuthStateListener(listener: AuthStateListener) {
        listeners -= listener
    }

    fun signInWithEmailAndPassword(email: String, password: String): Task<AuthResult> {
        val account = synchronized(accounts) { accounts[email.lowercase()] }
            ?: return Tasks.forException(
                FirebaseAuthInvalidUserException("There is no user record for this email."),
            )
        if (account.password != password) {
            return Tasks.forException(
                FirebaseAuthInvalidCredentialsException("The password is invalid."),
            )
        }
        return signedIn(account.user)
    }

    fun createUserWithEmailAndPassword(email: String, password: String): Task<AuthResult> {
        if (password.length < 6) {
            return Tasks.forException(
                FirebaseAuthWeakPasswordException("The given password is invalid.",
                    "Password should be at least 6 characters",
                ),
            )
        }
        val user = FirebaseUser(UUID.randomUUID().toString().replace("-", ""), email, null, null)
        synchronized(accounts) {
            if (email.lowercase() in accounts) {
                return Tasks.forException(
                    FirebaseAuthUserCollisionException("The email address is already in use by another account.",
                    ),
                )
            }
            accounts[email.lowercase()] = Account(password, user)
        }
        return signedIn(user)
    }

    /** No mail leaves this machine; an unknown address fails as it does in Firebase. */
    fun sendPasswordResetEmail(email: String): Task<Void> =
        if (synchronized(accounts) { email.lowercase() in accounts }) Tasks.forResult(null)
        else Tasks.forException(
            FirebaseAuthInvalidUserException("There is no user record for this email."),
        )

    /** Google sign-in is a remote service this stand-in does not offer. */
    fun signInWithCredential(credential: AuthCredential): Task<AuthResult> =
        Tasks.forException(
            FirebaseAuthInvalidCredentialsException("Google sign-in is not available here."),
        )

    fun signOut() {
        currentUser = null
        notifyListeners()
    }

    private fun signedIn(user: FirebaseUser): Task<AuthResult> {
        currentUser = user
        notifyListeners()
        // The task is already complete and listeners are called synchronously on the caller's
        // thread, unlike Firebase, which completes sign-in asynchronously and calls auth state
        // listeners on the main thread.
        return Tasks.forResult(object : AuthResult {})
    }

    private fun notifyListeners() = listeners.forEach { it.onAuthStateChanged(this) }

    companion object {
        private val shared by lazy { FirebaseAuth() }

        @JvmStatic
        fun getInstance(): FirebaseAuth = shared
    }
}

class FirebaseUser(val uid: String, val email: String?, val displayName: String?, val photoUrl: Uri?)

interface AuthResult

class AuthCredential internal constructor()

object GoogleAuthProvider {
    /**
     * Both tokens are ignored in this stub, unlike Firebase, which builds the credential from
     * them.
     */
    @JvmStatic
    fun getCredential(idToken: String?, accessToken: String?): AuthCredential = AuthCredential()
}
