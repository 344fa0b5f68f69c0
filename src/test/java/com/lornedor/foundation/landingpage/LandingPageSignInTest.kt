package com.lornedor.foundation.landingpage

import com.lornedor.foundation.SBSFoundation
import com.lornedor.foundation.biometrics.ui.BiometricEnableActivity
import com.lornedor.stubs.server.StubServers
import com.lornedor.stubs.session.SignIn
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Sign-in: the landing page's login runs the code flow against the identity provider, exchanges
 * the code for tokens, asks for an app PIN and then offers biometrics; the app holds the session
 * of the user who signed in.
 */
@RunWith(RobolectricTestRunner::class)
class LandingPageSignInTest {

    @Test
    fun codeFlowTokensThenAppPinThenBiometrics() {
        val user = StubServers.shared.users[1]
        val signedIn = SignIn.signIn(user)
        assertEquals(BiometricEnableActivity::class.java.name, signedIn.next.component?.className)
        val token = SBSFoundation.instance.auth.getBearerToken()?.accessToken
        assertEquals(user, StubServers.shared.idp.session(token)?.user)
    }
}
