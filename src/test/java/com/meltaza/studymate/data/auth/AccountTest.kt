/*
 * Runs FirebaseAuthRepository's email and password flow under Robolectric. It covers sign-up,
 * sign-out, sign-in with a wrong and then a right password, password reset, the app's own failure
 * messages, and Google sign-in when it isn't available. JUnit makes a new instance for each test
 * method, so each test gets its own repository and a fresh email address. Before each test the
 * credential system service is removed, and after each test the Koin context is stopped.
 */
package com.meltaza.studymate.data.auth

import org.koin.core.context.stopKoin
import android.app.Application
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.meltaza.studymate.domain.model.AuthStatus
import com.meltaza.studymate.domain.repository.AuthResult
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowContextImpl

@RunWith(RobolectricTestRunner::class)
class AccountTest {
    /**
     * Clears the global Koin context so the next test's application can start one again.
     */
    @After fun stopApp() = stopKoin()

    private val auth = FirebaseAuthRepository(ApplicationProvider.getApplicationContext())
    /**
     * System.nanoTime keeps the address unused, so sign-up doesn't meet an account left by another
     * test.
     */
    private val email = "user${System.nanoTime()}@example.com"

    /** Robolectric's credential service never answers, so sign-out would wait for ever: a device without one. */
    @Before
    fun noCredentialService() {
        // The Application is a wrapper: system services sit on its base ContextImpl, and only that
        // context's shadow can remove one.
        val base = ApplicationProvider.getApplicationContext<Application>().baseContext
        Shadow.extract<ShadowContextImpl>(base).removeSystemService(Context.CREDENTIAL_SERVICE)
    }

    @Test
    fun createAccountSignInResetPasswordSignOut() = runBlocking {
        // The spaces around the email must be trimmed, because the stored address checked below
        // equals the bare one.
        assertEquals(AuthResult.Success, auth.signUp(" $email ", "secret1"))
        // If sign-up left the status as anything but SignedIn, the cast fails the test with
        // ClassCastException.
        val user = (auth.authStatus.first() as AuthStatus.SignedIn).user
        assertEquals(email, user.email)
        auth.signOut()
        assertEquals(AuthStatus.SignedOut, auth.authStatus.first())

        assertEquals(AuthResult.Failure("That email and password don't match."), auth.signIn(email, "wrong1"))
        assertEquals(AuthStatus.SignedOut, auth.authStatus.first())
        assertEquals(AuthResult.Success, auth.signIn(email, "secret1"))
        // The matching user id shows that this sign-in reached the account created above, not a
        // new one.
        assertEquals(user.id, (auth.authStatus.first() as AuthStatus.SignedIn).user.id)
        assertEquals(AuthResult.Success, auth.sendPasswordReset(email))
        auth.signOut()
    }

    @Test
    fun failuresReadAsTheAppsOwnMessages() = runBlocking {
        assertEquals(AuthResult.Success, auth.signUp(email, "secret1"))
        auth.signOut()
        assertEquals(
            AuthResult.Failure("An account already exists with that email. Try signing in instead."),
            auth.signUp(email, "secret2"),
        )
        // The weak-password reason wins over its superclass's "don't match" message.
        assertEquals(AuthResult.Failure("Password should be at least 6 characters"), auth.signUp("x$email", "123"))
        // The y-prefixed address was never registered, so sign-in and password reset both report a
        // missing account.
        assertEquals(AuthResult.Failure("No account found with that email."), auth.signIn("y$email", "secret1"))
        assertEquals(AuthResult.Failure("No account found with that email."), auth.sendPasswordReset("y$email"))
        assertEquals(AuthStatus.SignedOut, auth.authStatus.first())
    }

    @Test
    fun googleSignInIsOffWithoutAWebClientId() = runBlocking {
        assertFalse(auth.isGoogleAvailable())
        assertEquals(
            AuthResult.Failure("Google sign-in isn't set up for this build yet. Use email and password for now."),
            auth.signInWithGoogle(ApplicationProvider.getApplicationContext()),
        )
    }
}
