/*
 * Robolectric tests that start StandInServer, keep its data in a temporary folder, and point the
 * app's ServerBaseUrl preference at it before signing in through the OurAccountManager singleton.
 * One test checks that a correct sign-in sets the account state, user id and email, sends the
 * account-set broadcast, and lets later AccountService requests be answered. The other checks that
 * a wrong password or an unknown email leaves everything signed out.
 */
package com.lansavio.account

import androidx.preference.PreferenceManager
import com.solvolio.commonlogos.OurUserManager
import com.solvolio.digitallibrary.web.AccountService
import com.solvolio.standin.DataStore
import com.solvolio.standin.StandInServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Sign-in through OurAccountManager against the in-process stand-in server and its sample user
 * (stubs/data/accounts/users.json).
 */
@RunWith(RobolectricTestRunner::class)
class OurAccountManagerTest {
    @get:Rule
    val dataFolder = TemporaryFolder()

    @Before
    fun startServer() {
        // The property is set before StandInServer.start, so the folder is in place when the
        // server starts. The rule deletes the folder after each test.
        System.setProperty(DataStore.DATA_FOLDER_PROPERTY, dataFolder.root.path)
        val baseUrl = StandInServer.start(0)
        // commit() writes synchronously, so the URL is stored before any test signs in.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
            .edit().putString("ServerBaseUrl", baseUrl).commit()
    }

    @After
    fun stopServer() {
        StandInServer.stop()
        // Clearing the property keeps this test's folder from leaking into later tests in the same
        // JVM.
        System.clearProperty(DataStore.DATA_FOLDER_PROPERTY)
    }

    @Test
    fun rightPasswordSignsInAndItsTokenIsAccepted() {
        val accountManager = OurAccountManager.getInstance()

        assertTrue(accountManager.signIn("reader@example.com", "open-sesame"))

        assertTrue(accountManager.isAuthenticated)
        assertEquals(1001, accountManager.userId)
        assertEquals("reader@example.com", OurUserManager.getInstance().getUserEmail())
        val application = RuntimeEnvironment.getApplication()
        assertTrue(shadowOf(application).broadcastIntents.any { it.action == OurAccountManager.ACTION_ACCOUNT_SET })
        // Requests made for the user carry the issued token, which the server knows.
        AccountService().use { service ->
            assertEquals("Riverside Church", service.getGroup("101")?.name)
            assertEquals("Anna Reed", service.getUserById("2001")?.alias)
        }
    }

    @Test
    fun wrongPasswordIsRefused() {
        val accountManager = OurAccountManager.getInstance()

        assertFalse(accountManager.signIn("reader@example.com", "not-the-password"))
        // An unknown account is refused the same way as a wrong password.
        assertFalse(accountManager.signIn("nobody@example.com", "open-sesame"))

        assertFalse(accountManager.isAuthenticated)
        assertNull(OurUserManager.getInstance().getUserEmail())
        AccountService().use { service -> assertNull(service.getGroup("101")) }
    }
}
