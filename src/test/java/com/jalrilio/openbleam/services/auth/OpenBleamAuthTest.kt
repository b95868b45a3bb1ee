/*
 * Exercises OpenBleamAuth and the signed-in user against StandInServer through the real service
 * stack under Robolectric. Each test starts from a fresh server and reset static state, and signs
 * in through authenticate. It then waits on the main looper, since the cached current user and the
 * bus events arrive after the Single's own result. The tests cover refused sign-ins, the
 * Room-cached user and its refresh, sign-up and password reset, token refresh and forced sign-out,
 * sign-out cleanup, and profile, email, avatar and cookie changes.
 */
package com.jalrilio.openbleam.services.auth

import android.app.Application
import android.os.Looper
import android.util.Base64
import android.webkit.CookieManager
import com.jalrilio.mdk.uv.JalrilioView
import com.jalrilio.openbleam.common.security.data.PrivilegeEnum
import com.jalrilio.openbleam.services.auth.event.OnUserMeEvent
import com.jalrilio.openbleam.services.auth.inputs.AuthenticateUserInput
import com.jalrilio.openbleam.services.auth.inputs.MeInput
import com.jalrilio.openbleam.services.auth.inputs.RegisterUserInput
import com.jalrilio.openbleam.services.auth.inputs.UpdateUserInputs
import com.jalrilio.openbleam.services.common.BuildConfig
import com.jalrilio.openbleam.services.common.OpenBleamServices
import com.jalrilio.openbleam.services.common.auth.OnKeycloakLogoutEvent
import com.jalrilio.openbleam.services.common.auth.TokenStorage
import com.jalrilio.openbleam.services.common.data.AppDatabase
import com.jalrilio.openbleam.services.common.event.ServiceRxBus
import com.jalrilio.openbleam.services.common.exception.AccountDisabledException
import com.jalrilio.openbleam.services.common.exception.BadCredentialsException
import com.jalrilio.openbleam.services.common.exception.NotAvailableEmailException
import com.jalrilio.openbleam.services.common.exception.OpenBleamHttpException
import com.jalrilio.openbleam.services.common.exception.OpenBleamServicesException
import io.reactivex.Single
import io.reactivex.observers.TestObserver
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import server.StandInServer
import java.net.URI

/** Sign-in services against the stand-in server (stubs/server, seed.json). */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class OpenBleamAuthTest {

    /**
     * A getter rather than a stored value, so each use reads the current singleton instead of one
     * captured when the test object was built.
     */
    private val auth get() = OpenBleamAuth.getInstance()

    @Before
    fun start() {
        // Order matters: reset the server, clear the static context and database, then initialize,
        // so the database opens fresh for this test.
        StandInServer.fresh()
        OpenBleamServices.sAppContext = null
        database.set(null, null)
        OpenBleamServices.initialize(RuntimeEnvironment.getApplication(), "drarivex")
    }

    @Test
    fun signInKeepsTokensAndUser_refusesBadPasswordAndDisabledAccount() {
        signIn(ADA, "wrong").assertError(BadCredentialsException::class.java)
        signIn("bob@drarivex.test", "Babbage-1791").assertError(AccountDisabledException::class.java)
        // The listener is attached only after the two refused attempts, so its single value can
        // only come from the successful sign-in.
        val me = ServiceRxBus.listen(OnUserMeEvent::class.java).test()

        val user = signIn(ADA, ADA_PASSWORD).values().single()

        assertEquals(URI("nx:user:drarivex#ada"), user.id)
        // The team property is present because the signIn helper asks for additional properties.
        assertEquals("scanners", user.additionalProperties.getString("team"))
        assertTrue(OpenBleamServices.isUserAuthenticated())
        assertEquals("nx:user:drarivex#ada", OpenBleamServices.getPreference("userId", null as String?))
        assertEquals(user.id, me.values().single().user.id)
        // The Single has already delivered the user, but auth.currentUser is filled in later,
        // hence the wait.
        waitFor { auth.currentUser?.email == ADA }
        // privileges from the roles' hex masks, by workspace and organization
        assertTrue(user.hasWorkspacePrivilege(URI("nx:workspace:drarivex#main"), PrivilegeEnum.MANAGE_WS_THINGS))
        assertFalse(user.hasWorkspacePrivilege(URI("nx:workspace:drarivex#lab"), PrivilegeEnum.MANAGE_WS_THINGS))
        // At organization level this user holds MANAGE_USERS but not MANAGE_WS, so each privilege
        // is checked separately.
        assertTrue(user.hasOrganizationPrivilege(PrivilegeEnum.MANAGE_USERS))
        assertFalse(user.hasOrganizationPrivilege(PrivilegeEnum.MANAGE_WS))
    }

    @Test
    fun currentUserComesFromRoomThenIsRefreshedFromMe() {
        assertNull(auth.currentUser)
        signIn(ADA, ADA_PASSWORD)
        waitFor { auth.currentUser != null }
        val db = database.get(null) as AppDatabase
        // The cached row's first name is overwritten directly in Room, so the local copy now
        // differs from the server's.
        db.userDao.update(db.userDao.user.blockingGet().apply { firstName = "Stale" })
        val me = ServiceRxBus.listen(OnUserMeEvent::class.java).test()

        // getCurrentUser(true) answers at once with the Room copy. The wait below shows that a me
        // request then replaces it with the server's "Ada" and emits one OnUserMeEvent.
        assertEquals("Stale", auth.getCurrentUser(true).firstName)

        waitFor { me.valueCount() == 1 && auth.currentUser?.firstName == "Ada" }
    }

    @Test
    fun signUpThenSignInWithTheNewAccount() {
        // The nanoTime suffix gives an address the first register call finds unused.
        val email = "new${System.nanoTime()}@drarivex.test"
        auth.checkSignUpCredentials("drarivex", email, "Long-enough-1").await().assertValueCount(1)
        // assertError with a class also accepts subclasses, so these refusals only need to be some
        // OpenBleamServicesException: a taken address here and a too-short password next.
        auth.checkSignUpCredentials("drarivex", ADA, "Long-enough-1").await().assertError(OpenBleamServicesException::class.java)
        auth.checkSignUpCredentials("drarivex", email, "short").await().assertError(OpenBleamServicesException::class.java)
        val input = RegisterUserInput("drarivex", email, "Long-enough-1").apply {
            firstName = "Nia"
            lastName = "New"
            additionalProperties = JSONObject().put("company", "Acme")
            labels = listOf("VALIDE")
        }

        auth.register(input).await().assertValueCount(1)
        // Registering the same input twice is refused with NotAvailableEmailException on the
        // second attempt.
        auth.register(input).await().assertError(NotAvailableEmailException::class.java)

        val user = signIn(email, "Long-enough-1").values().single()
        assertEquals("Nia", user.firstName)
        assertEquals("Acme", user.additionalProperties.getString("company"))
        assertEquals(listOf("VALIDE"), user.labels)
        // A reset succeeds for the newly registered address and fails for an address that was
        // never registered.
        auth.resetForgottenPassword("drarivex", email).await().assertValueCount(1)
        auth.resetForgottenPassword("drarivex", "nobody@drarivex.test").await().assertError(OpenBleamServicesException::class.java)
    }

    @Test
    fun aRefusedTokenIsRefreshedOnce_aFailedRefreshSignsOut() {
        signIn(ADA, ADA_PASSWORD)
        waitFor { auth.currentUser != null }
        val refreshToken = TokenStorage.refreshToken()
        // The real refresh token is kept, but the access token is replaced by a refused one with
        // expiry 0, so the next call must refresh.
        TokenStorage.saveAll("revoked", refreshToken, 0)

        // calls made at once with the stale token all wait for the one refresh
        List(3) { auth.me(MeInput.withAllTrue()).test() }.forEach { waitFor { it.isTerminated }; it.assertValueCount(1) }
        assertNotEquals("revoked", TokenStorage.accessToken())
        assertNotEquals(refreshToken, TokenStorage.refreshToken())
        // After the refresh the expiresIn preference lies in the future, compared in seconds:
        // currentTimeMillis / 1000.
        assertTrue(OpenBleamServices.getPreference("expiresIn", 0L) > System.currentTimeMillis() / 1000)

        val logout = ServiceRxBus.listen(OnKeycloakLogoutEvent::class.java).test()
        // With both tokens refused, the refresh itself fails.
        TokenStorage.saveAll("revoked", "revoked too", 0)
        List(3) { auth.me(MeInput.withAllTrue()).test() }.forEach { waitFor { it.isTerminated }; it.assertError(OpenBleamHttpException::class.java) }
        // Three failing calls produce one logout event, which shows they shared a single failed
        // refresh.
        assertEquals(1, logout.valueCount())
        // Clearing the session after the failed refresh happens asynchronously, hence the wait.
        waitFor { !OpenBleamServices.isUserAuthenticated() && auth.currentUser == null }
    }

    @Test
    fun signOutClearsTokensTenantAndUser_andEndsTheKeycloakSession() {
        signIn(ADA, ADA_PASSWORD)
        waitFor { auth.currentUser != null }
        // The token is captured before sign-out so the server's answer can be checked both before
        // and after: 200 now, 401 later.
        val accessToken = TokenStorage.accessToken()!!
        assertEquals(200, meStatus(accessToken))

        auth.signOut(true).await().assertValueCount(1)

        assertFalse(OpenBleamServices.isUserAuthenticated())
        assertNull(TokenStorage.refreshToken())
        assertNull(OpenBleamServices.getPreference("userId", null as String?))
        // Sign-out resets the tenant to BuildConfig.DEFAULT_TENANT rather than leaving the
        // signed-in one.
        assertEquals(BuildConfig.DEFAULT_TENANT, OpenBleamServices.getTenant())
        // Local tokens and preferences are already gone, but clearing currentUser and the server
        // refusing the old token may lag, so both are awaited.
        waitFor { auth.currentUser == null && meStatus(accessToken) == 401 }
    }

    @Test
    fun profileUpdatePasswordEmailAvatarAndCookie() {
        val user = signIn("cy@drarivex.test", "Cyprus-2020").values().single()
        waitFor { auth.currentUser != null }

        // The returned user's update is checked twice: through the cached currentUser, then
        // through a fresh me call to the server.
        user.update(UpdateUserInputs(null, "Cyd", "Young", additionalProperties = JSONObject().put("team", "lab"))).await().assertValueCount(1)
        waitFor { auth.currentUser?.firstName == "Cyd" }
        assertEquals("lab", auth.me(MeInput.withAllTrue()).await().values().single().additionalProperties.getString("team"))

        user.changePassword("wrong", "Cyprus-2021").await().assertError(OpenBleamServicesException::class.java)
        user.changePassword("Cyprus-2020", "Cyprus-2021").await().assertValueCount(1)
        user.changeEmail("cy.young@drarivex.test").await().assertValueCount(1)
        assertEquals("cy.young@drarivex.test", user.email)
        // Signing in with the new address and the new password shows that both changes reached the
        // server.
        signIn("cy.young@drarivex.test", "Cyprus-2021").assertValueCount(1)

        // updateAvatar's stream is not a Single, so it is tested and awaited directly. Its last
        // emitted value is the stored image's href.
        val upload = user.updateAvatar(Base64.encodeToString(byteArrayOf(1, 2, 3), Base64.DEFAULT)).test()
        waitFor { upload.isTerminated }
        val href = upload.values().last() as String
        // The href is passed as the assertion message so that a failure shows its actual value.
        assertTrue(href, href.endsWith("/drarivex/store/data/avatar/name/cy.png"))
        assertEquals(href, auth.me(MeInput.withAllTrue()).await().values().single().avatarUrl)

        // the cookie is set for the server with the token, and has not expired
        user.sendAuthCookiesToJalrilioView(JalrilioView(RuntimeEnvironment.getApplication(), null))
        assertEquals("auth-jalrilio=${TokenStorage.accessToken()}", CookieManager.getInstance().getCookie(OpenBleamServices.getServerEndpoint()))
    }

    @Test
    fun changeEmailOnTheSharedUserSavesItLocally() {
        signIn("cy@drarivex.test", "Cyprus-2020")
        waitFor { auth.currentUser != null }

        // The change goes through the OpenBleamUser singleton, not the object sign-in returned.
        // The wait shows the cached current user picks up the new address too.
        OpenBleamUser.getInstance().changeEmail("cy.shared@drarivex.test").await().assertValueCount(1)

        waitFor { auth.currentUser?.email == "cy.shared@drarivex.test" }
    }

    /**
     * Every sign-in asks for additional properties, which the team and company checks rely on.
     */
    private fun signIn(email: String, password: String) = auth.authenticate(
        AuthenticateUserInput.Builder().account("drarivex").email(email).password(password).withAdditionalProperties(true).build()
    ).await()

    /**
     * A direct OkHttp call outside the services, so the status reflects only the server's view of
     * the token.
     */
    private fun meStatus(accessToken: String): Int = OkHttpClient().newCall(
        Request.Builder().url(OpenBleamServices.fetchServerEndpoint("drarivex") + "/user/graphql")
            .header("Authorization", "Bearer $accessToken")
            .post("""{"query":"{ me { id } }"}""".toRequestBody("application/json".toMediaType())).build()
    ).execute().use { it.code }

    /**
     * Unlike the shared helper, this waits for termination, which for a Single is the same first
     * value or error.
     */
    private fun <T> Single<T>.await(): TestObserver<T> = test().also { waitFor { it.isTerminated } }

    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    private companion object {
        const val ADA = "ada@drarivex.test"
        const val ADA_PASSWORD = "Lovelace-1815"
        /**
         * A reflective handle on the static sDatabase field, used both to clear it before each
         * start and to read the opened AppDatabase.
         */
        val database = OpenBleamServices::class.java.getDeclaredField("sDatabase").apply { isAccessible = true }
    }
}
