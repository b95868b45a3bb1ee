/*
 * Checks what OpenBleamServices.initialize sets up, through a Probe subclass that exposes the
 * protected database and the GraphQL URL builder. Each test clears the static context and database
 * through Probe, then starts the services. It reads back the tenant, the server endpoint, the
 * database file, tenant encoding in URLs and the same-environment check.
 */
package com.jalrilio.openbleam.services.common

import android.app.Application
import androidx.room.EmptyResultSetException
import com.jalrilio.mobile.sdk.module.robert.Robert
import com.jalrilio.openbleam.services.common.data.AppDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class OpenBleamServicesTest {

    /** A service as the SDK's services are: it reaches the database the start opened. */
    class Probe : OpenBleamServices() {
        /**
         * Exposes the protected database that the start opened, the way services reach it.
         */
        val db: AppDatabase get() = database
        override fun getSubDomain() = "user"
        override fun addCustomTypeAdapters() {}
        fun graphQlUrl(tenant: String) = getGraphQlUrl("user", tenant)

        companion object {
            // A subclass companion can reach the protected static fields. Clearing both makes the
            // next initialize behave as a first start.
            fun forgetEarlierStart() {
                sAppContext = null
                sDatabase = null
            }
        }
    }

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun startOpensTheDatabaseAndKeepsTenantAndEndpoint() {
        Probe.forgetEarlierStart()
        OpenBleamServices.initialize(app, "drarivex")

        assertEquals("drarivex", OpenBleamServices.getTenant())
        // The endpoint is DEFAULT_SERVER_ENDPOINT with the tenant formatted into it.
        assertEquals(String.format(BuildConfig.DEFAULT_SERVER_ENDPOINT, "drarivex"), OpenBleamServices.getServerEndpoint())
        // An empty user table makes blockingGet throw EmptyResultSetException. The AssertionError
        // is reached only if a user came back, and the catch does not swallow it.
        try {
            Probe().db.userDao.user.blockingGet()
            throw AssertionError("no user is stored yet")
        } catch (e: EmptyResultSetException) {
        }
        assertTrue(app.getDatabasePath("UBCoreDB.sqlite").exists())
        // No result is checked; this call only has to not throw once the services have started.
        Robert.getInstance()
        // a later start without a tenant keeps the stored one
        OpenBleamServices.initialize(app)
        assertEquals("drarivex", OpenBleamServices.getTenant())
    }

    @Test
    fun graphQlUrlOfATenantWithAnAccent() {
        Probe.forgetEarlierStart()
        OpenBleamServices.initialize(app, "drarivex")

        // The tenant is percent-encoded as UTF-8: "é" is the two bytes C3 A9, so "café" becomes
        // "caf%C3%A9" inside the endpoint.
        assertEquals(String.format(BuildConfig.DEFAULT_SERVER_ENDPOINT, "caf%C3%A9") + "/user/graphql", Probe().graphQlUrl("café"))
    }

    @Test
    fun serverEnvironmentFromManifestAndSameEnvironmentCheck() {
        Probe.forgetEarlierStart()
        // The manifest meta-data is changed on the shadow package info before initialize, which is
        // where the preferred server environment is read.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!.metaData
            .putString(OpenBleamServices.PREFER_SERVER_ENVIRONMENT, "PROD")
        OpenBleamServices.initialize(app, "drarivex")

        // With PROD preferred, the endpoint puts the tenant as the first host label of the prod
        // host.
        assertEquals("https://drarivex.prod.service.example", OpenBleamServices.getServerEndpoint())
        // The tenant label and the path or query do not matter. Another environment's host or a
        // local host fails the check.
        assertTrue(OpenBleamServices.isSameEnvServer("https://acme.prod.service.example/thing?id=1"))
        assertFalse(OpenBleamServices.isSameEnvServer("https://acme.preprod.service.example/thing"))
        assertFalse(OpenBleamServices.isSameEnvServer("http://localhost/thing"))
    }
}
