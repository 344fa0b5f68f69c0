/*
 * Signs stub users in through the shared SignIn helper and checks which screen opens next, along
 * with what the stub identity provider knows about the current bearer token. Unlock tests reopen
 * the landing page and enter the PIN, comparing the access token before and after. Other tests end
 * the session directly at the provider's logout endpoint, call the landing page's private token
 * callback by reflection, and lower the installed version name so the update dialog appears.
 */
package com.lornedor.foundation.landingpage

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AlertDialog
import com.lornedor.foundation.SBSFoundation
import com.lornedor.foundation.biometrics.ui.BiometricEnableActivity
import com.lornedor.foundation.common.base.SBSErrorActivity
import com.lornedor.foundation.data.network.client.NetworkClientManager
import com.lornedor.foundation.landingpage.view.LandingPageActivity
import com.lornedor.stubs.server.StubServers
import com.lornedor.stubs.session.SignIn
import com.lornedor.stubs.waitUntil
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import net.openid.appauth.AuthorizationException
import net.openid.appauth.AuthorizationServiceConfiguration
import net.openid.appauth.TokenRequest
import net.openid.appauth.TokenResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * Sign-in: the landing page's login runs the code flow against the identity provider, exchanges
 * the code for tokens, asks for an app PIN and then offers biometrics; a signed-in app unlocks
 * with its PIN (refreshing its token), or shows the error when the session has ended on the
 * server; an installed version below the required minimum is told to update.
 */
@RunWith(RobolectricTestRunner::class)
class LandingPageSignInTest {

    /**
     * A getter, so each use fetches the current application object.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Null when no bearer token is held; the provider lookups then receive null.
     */
    private fun accessToken() = SBSFoundation.instance.auth.getBearerToken()?.accessToken

    @Test
    fun codeFlowTokensThenAppPinThenBiometrics() {
        val user = StubServers.shared.users[1]
        val signedIn = SignIn.signIn(user)
        // The next screen after sign-in is the biometric offer. The provider maps the current
        // access token back to the same user who signed in.
        assertEquals(BiometricEnableActivity::class.java.name, signedIn.next.component?.className)
        assertEquals(user, StubServers.shared.idp.session(accessToken())?.user)
    }

    /** Opens the landing page of a signed-in app and unlocks it with the PIN; returns the screen it opens next. */
    private fun unlockWithPin(): Intent {
        val landing = Robolectric.buildActivity(LandingPageActivity::class.java).setup().get()
        SignIn.clickText(landing, "unlock_app_button")
        SignIn.unlockWithPin(landing)
        // The intent of the screen the unlock opened; tests compare its class with the error
        // screen.
        return SignIn.nextStarted()
    }

    @Test
    fun signedInAppUnlocksWithItsPinAndRefreshesTheToken() {
        SignIn.signIn()
        val before = accessToken()
        assertNotEquals(SBSErrorActivity::class.java.name, unlockWithPin().component?.className)
        // A different access token after unlocking shows a refresh ran, and the provider must
        // still know the new token.
        assertNotEquals(before, accessToken())
        assertNotNull(StubServers.shared.idp.session(accessToken()))
    }

    @Test
    fun aRestartedAppUnlocksWithItsPinFromTheStoredSession() {
        SignIn.signIn()
        val before = accessToken()
        // A new process: only the stored tokens are left, nothing in memory.
        SBSFoundation.instance.auth.setBearerToken(null)
        SBSFoundation.instance.auth.setTokenClaims(null)
        NetworkClientManager.setToken(null)
        assertNotEquals(SBSErrorActivity::class.java.name, unlockWithPin().component?.className)
        // A changed token here shows the unlock obtained a fresh one even though nothing was held
        // in memory.
        assertNotEquals(before, accessToken())
    }

    @Test
    fun sessionEndedOnTheServerShowsTheErrorOnUnlock() {
        SignIn.signIn()
        // The user's session ends on the identity provider (logged out elsewhere).
        val logout = URL(StubServers.shared.idp.issuer + "/protocol/openid-connect/logout").openConnection() as HttpURLConnection
        // The logout is an `application/x-www-form-urlencoded`-style POST carrying the client id
        // and the URL-encoded refresh token. A 204 confirms the provider ended the session before
        // the unlock starts.
        logout.requestMethod = "POST"
        logout.doOutput = true
        val form = "client_id=" + SBSFoundation.instance.server.authConfig.clientId + "&refresh_token=" +
            URLEncoder.encode(SBSFoundation.instance.auth.getBearerToken()!!.refreshToken, "UTF-8")
        logout.outputStream.use { it.write(form.toByteArray()) }
        assertEquals(204, logout.responseCode)
        // With the session gone on the server, the unlock leads to the error screen.
        assertEquals(SBSErrorActivity::class.java.name, unlockWithPin().component?.className)
    }

    @Test
    fun aTokenResponseWithoutARefreshTokenDoesNotSignIn() {
        val landing = Robolectric.buildActivity(LandingPageActivity::class.java).setup().get()
        // Clears any activity start queued by the landing page's own setup, so the final null
        // check sees only what `onTokenResponse` starts.
        SignIn.dropStarted()
        val config = AuthorizationServiceConfiguration(Uri.parse("https://idp/auth"), Uri.parse("https://idp/token"))
        val request = TokenRequest.Builder(config, "client").setGrantType("client_credentials").build()
        // The response carries an access token, an id token and an expiry 300,000 ms (five
        // minutes) ahead, but no refresh token.
        val tokens = TokenResponse.Builder(request).setAccessToken("access").setIdToken("id")
            .setAccessTokenExpirationTime(System.currentTimeMillis() + 300_000).build()
        // `onTokenResponse` is private, so it is called by reflection, with a null exception
        // meaning success.
        LandingPageActivity::class.java.getDeclaredMethod("onTokenResponse", TokenResponse::class.java,
            AuthorizationException::class.java).apply { isAccessible = true }.invoke(landing, tokens, null)
        // No started activity means this response did not carry the app any further into sign-in.
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun olderVersionThanTheMinimumMustUpdate() {
        // Lowered before the activity is built, so the version check at start already sees
        // "0.9.0".
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionName = "0.9.0"
        Robolectric.buildActivity(LandingPageActivity::class.java).setup()
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val store = SignIn.nextStarted()
        assertEquals(Intent.ACTION_VIEW, store.action)
        // Confirming the dialog opens a VIEW intent whose "id" query parameter is this app's
        // package name.
        assertEquals(app.packageName, store.data?.getQueryParameter("id"))
    }
}
