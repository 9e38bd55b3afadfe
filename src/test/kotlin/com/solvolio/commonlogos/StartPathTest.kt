package com.solvolio.commonlogos

import android.app.Activity
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.preference.PreferenceManager
import com.lansavio.account.OurAccountManager
import com.solvolio.commonlogos.app.AppFeature
import com.solvolio.commonlogos.app.ReaderSuiteMainActivity
import com.solvolio.device.DeviceContextImpl
import com.solvolio.standin.DataStore
import com.solvolio.standin.StandInServer
import com.solvolio.utility.android.ApplicationUtility
import md53875d85ae09cf5f0154d668b0134c614.SplashScreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import java.nio.file.Files
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowEnvironment

/** The launcher's routing, signing in through SignInActivity, and the main screen's drawer. */
@RunWith(RobolectricTestRunner::class)
class StartPathTest {
    private val app get() = RuntimeEnvironment.getApplication()

    // One server for the class: the signed-in start leaves library updates running, which may keep
    // an earlier test's settings (and so its server address) for the next test.
    @Before
    fun pointAtServer() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("ServerBaseUrl", baseUrl).commit()
    }

    companion object {
        private val baseUrl: String by lazy {
            System.setProperty(DataStore.DATA_FOLDER_PROPERTY, Files.createTempDirectory("start-path").toString())
            StandInServer.start(0)
        }
    }

    /** Idles the main looper until [done] holds, letting background tasks finish. */
    private fun settle(seconds: Long = 10, done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + seconds * 1000
        while (shadowOf(Looper.getMainLooper()).idle().let { !done() } && System.currentTimeMillis() < deadline)
            Thread.sleep(20)
    }

    private fun launchAndRoute(): String? {
        val splash = Robolectric.buildActivity(SplashScreen::class.java).setup().get()
        var next: Intent? = null
        settle { next = next ?: shadowOf(splash).nextStartedActivity; next != null }
        return next?.component?.className
    }

    @Test
    fun launcherRoutesByUpgradeStorageAndSignIn() {
        // Fresh install, storage removed (Robolectric's default): nothing to upgrade, the failure screen.
        assertEquals(InitializationFailedActivity::class.java.name, launchAndRoute())

        // A catalog written by an older version: routing waits for the upgrade, which marks it current.
        val catalog = CommonLogosServices.getLibraryCatalog()
        SQLiteDatabase.openDatabase(app.getDatabasePath("librarycatalog.db").path, null, SQLiteDatabase.OPEN_READWRITE)
            .use { it.delete("Properties", "Name = ?", arrayOf("DataVersion")) }
        assertEquals(true, catalog.needsUpgrade())
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        val signIn = if (CommonLogosServices.getProductConfiguration().showNewSignInIntro())
            IntroSignInActivity::class.java else SignInActivity::class.java
        assertEquals(signIn.name, launchAndRoute())
        assertEquals(false, catalog.needsUpgrade())

        // Set up by this version and signed in: first-run screens come before the main screen.
        app.getSharedPreferences("Initialization", 0).edit()
            .putInt("LastInitializedVersion", ApplicationUtility.getProductVersionCode()).commit()
        assertEquals(signIn.name, launchAndRoute())
        OurAccountManager.getInstance().signIn("reader@example.com", "open-sesame")
        assertEquals(RequestSignalsPermissionActivity::class.java.name, launchAndRoute())
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putBoolean("SignalsPermissionAllowed", true).putBoolean("LogosBasicUnlockedShown", true).commit()
        assertEquals(ReaderSuiteMainActivity::class.java.name, launchAndRoute())
    }

    @Test
    fun signInNeedsBothFieldsAndTheRightPassword() {
        val activity = Robolectric.buildActivity(SignInActivity::class.java).setup().get()
        val message = activity.findViewById<TextView>(R.id.sign_in_message)
        fun submit(email: String, password: String, expected: Int?) {
            activity.findViewById<TextView>(R.id.sign_in_email).text = email
            activity.findViewById<TextView>(R.id.sign_in_password).text = password
            message.text = ""
            activity.findViewById<View>(R.id.sign_in_submit).performClick()
            settle { activity.findViewById<View>(R.id.sign_in_submit).isEnabled } // disabled while signing in
            if (expected != null) assertEquals(activity.getString(expected), message.text.toString())
        }
        submit("reader@example.com", "", R.string.sign_in_empty_field)
        submit("reader@example.com", "not-the-password", R.string.sign_in_failed)
        assertNull(shadowOf(activity).nextStartedActivity)
        val synced = java.util.Collections.synchronizedList(ArrayList<String>())
        CommonLogosServices.getSyncManager().register("Sermons") { item, documents -> synced += documents.map { item } }
        submit("reader@example.com", "open-sesame", null)
        settle(60) { synced.isNotEmpty() } // signing in syncs, as a start already signed in does
        assertEquals(true, synced.isNotEmpty())
        assertEquals(ReaderSuiteMainActivity::class.java.name, shadowOf(activity).nextStartedActivity?.component?.className)
        assertEquals(true, activity.isFinishing)
        assertEquals(true, OurAccountManager.getInstance().isAuthenticated)
    }

    @Test
    @Config(shadows = [DeviceContextImpl::class])
    fun drawerListsTheProductsFeaturesWithTheirTitles() {
        val activity: Activity = Robolectric.buildActivity(ReaderSuiteMainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val list = activity.findViewById<ListView>(R.id.drawerList)
        val infoMap = CommonLogosServices.getProductConfiguration().appFeatureInfoMap
        val rows = (0 until list.adapter.count).mapNotNull { list.adapter.getItem(it) as? AppFeature }
        // The reading view and the optional preaching mode are reached from elsewhere, not from the drawer; Developer
        // Tools only once Help's hidden toggle turns them on.
        assertEquals(infoMap.keys - setOf(AppFeature.READ, AppFeature.PREACHING_MODE_OPTIONAL, AppFeature.DEVELOPER), rows.toSet())
        assertEquals(rows.size, rows.toSet().size)
        for (position in 0 until list.adapter.count) {
            val feature = list.adapter.getItem(position) as? AppFeature ?: continue
            assertEquals(true, list.adapter.isEnabled(position))
            val title = list.adapter.getView(position, null, list).findViewById<TextView>(android.R.id.text1)
            assertEquals(infoMap[feature]?.title, title.text.toString())
        }
    }
}
