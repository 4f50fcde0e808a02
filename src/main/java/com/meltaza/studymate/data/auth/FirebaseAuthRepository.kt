package com.meltaza.studymate.data.auth

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log
import androidx.credentials.ClearCredentialStateRequest
import androidx.credentials.CredentialManager
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialRequest
import androidx.credentials.exceptions.GetCredentialCancellationException
import androidx.credentials.exceptions.GetCredentialException
import androidx.credentials.exceptions.NoCredentialException
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException
import com.google.firebase.auth.FirebaseAuthInvalidUserException
import com.google.firebase.auth.FirebaseAuthUserCollisionException
import com.google.firebase.auth.FirebaseAuthWeakPasswordException
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.GoogleAuthProvider
import com.meltaza.studymate.domain.model.AuthStatus
import com.meltaza.studymate.domain.model.AuthUser
import com.meltaza.studymate.domain.repository.AuthRepository
import com.meltaza.studymate.domain.repository.AuthResult
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.tasks.await

/**
 * The [AuthRepository] backed by Firebase Authentication.
 *
 *  - **Email/password** sign-in, sign-up and password reset go straight to Firebase through
 *    [runAuth], so failures surface as a readable message instead of an unhandled crash.
 *  - **"Continue with Google"** uses the Credential Manager bottom sheet. It needs
 *    [webClientId], read from the `default_web_client_id` resource; while that resource is
 *    absent or blank, Google sign-in reports a "not set up yet" message instead of failing hard.
 */
class FirebaseAuthRepository(
    private val appContext: Context,
    private val firebaseAuth: FirebaseAuth = FirebaseAuth.getInstance(),
) : AuthRepository {

    /**
     * The OAuth web client id used as the server client id for Google sign-in, or null when the
     * `default_web_client_id` resource is missing or blank. Null is reported by
     * [isGoogleAvailable] rather than treated as an error.
     */
    private val webClientId: String? by lazy {
        @SuppressLint("DiscouragedApi")
        val resId = appContext.resources.getIdentifier(
            "default_web_client_id", "string", appContext.packageName,
        )
        // getIdentifier returns 0 when no string resource of that name exists. A resource that
        // exists but is blank also becomes null, but without the warning.
        when {
            resId == 0 -> {
                Log.w(
                    TAG,
                    "No default_web_client_id — Google sign-in is off until Google is enabled " +
                        "in the Firebase console.",
                )
                null
            }
            else -> appContext.getString(resId).takeIf { it.isNotBlank() }
        }
    }

    /**
     * Cold flow: each collector registers its own auth-state listener, which emits the current
     * user (or signed-out) on every change; the listener is removed when collection stops.
     */
    override val authStatus: Flow<AuthStatus> = callbackFlow {
        // The callback only calls trySend, which never suspends. The listener can therefore run on
        // Firebase's callback thread without blocking it.
        val listener = FirebaseAuth.AuthStateListener { auth ->
            trySend(auth.currentUser?.let { AuthStatus.SignedIn(it.toAuthUser()) } ?: AuthStatus.SignedOut)
        }
        firebaseAuth.addAuthStateListener(listener)
        // awaitClose keeps the producer open until the collector stops. callbackFlow requires it,
        // and this is the only place the listener is removed.
        awaitClose { firebaseAuth.removeAuthStateListener(listener) }
    }

    /**
     * The first call triggers the lazy resource lookup. Later calls reuse the cached result.
     */
    override fun isGoogleAvailable(): Boolean = webClientId != null

    /**
     * The email is only trimmed before it goes to Firebase; no local format check is done here.
     * Whatever Firebase reports back is turned into a readable message via [readableMessage].
     */
    override suspend fun signIn(email: String, password: String): AuthResult =
        runAuth("sign-in") { firebaseAuth.signInWithEmailAndPassword(email.trim(), password).await() }

    override suspend fun signUp(email: String, password: String): AuthResult =
        runAuth("sign-up") { firebaseAuth.createUserWithEmailAndPassword(email.trim(), password).await() }

    override suspend fun sendPasswordReset(email: String): AuthResult =
        runAuth("password reset") { firebaseAuth.sendPasswordResetEmail(email.trim()).await() }

    override suspend fun signInWithGoogle(activityContext: Context): AuthResult {
        val serverClientId = webClientId
            ?: return AuthResult.Failure(GOOGLE_NOT_SET_UP)

        val request = GetCredentialRequest.Builder()
            .addCredentialOption(
                GetGoogleIdOption.Builder()
                    // false → show every Google account on the device, not only ones this app
                    // has already signed in with, so first-time sign-in works.
                    .setFilterByAuthorizedAccounts(false)
                    .setServerClientId(serverClientId)
                    // The user must tap the account deliberately — never sign into one silently.
                    .setAutoSelectEnabled(false)
                    .build()
            )
            .build()

        // The catch order matters. GetCredentialCancellationException and NoCredentialException
        // are subclasses of GetCredentialException, so they must be caught before it to get their
        // own results.
        return try {
            // The activity context is needed here because Credential Manager shows its bottom
            // sheet over it. The application context is only used for clearing state on sign-out.
            val response = CredentialManager.create(activityContext)
                .getCredential(activityContext, request)

            val credential = response.credential
            // Because of the short-circuit, credential is smart-cast to CustomCredential for the
            // rest of this block.
            if (credential !is CustomCredential ||
                credential.type != GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL
            ) {
                Log.e(TAG, "Unexpected credential type: ${credential.type}")
                return AuthResult.Failure("That sign-in method isn't supported here.")
            }

            // A parsing failure here is not a GetCredentialException. It falls through to the
            // generic catch at the end.
            val googleCredential = GoogleIdTokenCredential.createFrom(credential.data)
            // Only the Google ID token is passed; the access token is null.
            val firebaseCredential = GoogleAuthProvider.getCredential(
                googleCredential.idToken,
                null,
            )
            // Firebase failures thrown by await are mapped through readableMessage in the last
            // catch.
            firebaseAuth.signInWithCredential(firebaseCredential).await()
            AuthResult.Success
        } catch (e: GetCredentialCancellationException) {
            // Dismissing the bottom sheet is a normal choice, not an error.
            AuthResult.Cancelled
        } catch (e: NoCredentialException) {
            Log.w(TAG, "No Google account available on this device", e)
            AuthResult.Failure("No Google account on this device. Add one in Settings, then try again.")
        } catch (e: GetCredentialException) {
            Log.e(TAG, "Credential Manager refused the request", e)
            AuthResult.Failure(
                "Google sign-in isn't available right now. Check that this build's " +
                    "SHA-1 is registered in Firebase.",
            )
        } catch (e: CancellationException) {
            // Coroutine cancellation must propagate.
            throw e
        } catch (e: Exception) {
            Log.e(TAG, "Google sign-in failed", e)
            AuthResult.Failure(readableMessage(e))
        }
    }

    override suspend fun signOut() {
        // Firebase signs out first, so the user is signed out even if clearing Credential Manager
        // state fails. Auth-state listeners then emit SignedOut.
        firebaseAuth.signOut()
        // Firebase only ends its own session; Credential Manager keeps its credential state
        // separately, so clear that too. Failures here are ignored.
        runCatching {
            CredentialManager.create(appContext).clearCredentialState(ClearCredentialStateRequest())
        }
    }

    /** Runs an auth call, mapping success and failure into [AuthResult]; only cancellation is rethrown. */
    private inline fun <T> runAuth(action: String, block: () -> T): AuthResult = try {
        // runAuth is inline, so this block may call the suspending await of the calling function.
        // The block's return value is discarded.
        block()
        AuthResult.Success
    } catch (e: CancellationException) {
        // Coroutine cancellation must propagate.
        throw e
    } catch (e: Exception) {
        // action only labels the log line; the user sees readableMessage.
        Log.e(TAG, "Firebase $action failed", e)
        // readableMessage tests FirebaseAuthWeakPasswordException before its superclass
        // FirebaseAuthInvalidCredentialsException. Swapping them would hide the weak-password
        // message.
        AuthResult.Failure(readableMessage(e))
    }

    /**
     * Translates common Firebase Auth exceptions into plain language, and falls back to the
     * exception's own message (or a generic one) for anything else.
     */
    private fun readableMessage(e: Exception): String = when (e) {
        is FirebaseAuthWeakPasswordException -> e.reason ?: "That password is too weak — use at least 6 characters."
        is FirebaseAuthUserCollisionException -> "An account already exists with that email. Try signing in instead."
        is FirebaseAuthInvalidUserException -> "No account found with that email."
        is FirebaseAuthInvalidCredentialsException -> "That email and password don't match."
        is IOException -> "Couldn't reach the server. Check your connection."
        else -> e.message?.takeIf { it.isNotBlank() } ?: "Something went wrong. Please try again."
    }

    /**
     * A missing email or display name becomes an empty string. A missing photoUrl stays null.
     */
    private fun FirebaseUser.toAuthUser(): AuthUser =
        AuthUser(id = uid, email = email.orEmpty(), displayName = displayName.orEmpty(), imageUrl = photoUrl?.toString())

    companion object {
        private const val TAG = "StudyMateAuth"
        private const val GOOGLE_NOT_SET_UP =
            "Google sign-in isn't set up for this build yet. Use email and password for now."
    }
}
