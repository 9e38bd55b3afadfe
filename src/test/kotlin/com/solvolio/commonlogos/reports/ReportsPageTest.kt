package com.solvolio.commonlogos.reports

import android.os.Bundle
import android.os.Looper
import android.webkit.WebView
import androidx.fragment.app.FragmentActivity
import androidx.preference.PreferenceManager
import com.lansavio.logosinterop.LogosInterop
import com.solvolio.architecture.Subscription
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.app.IBackButtonHandler
import com.solvolio.commonlogos.app.IBackButtonListener
import com.solvolio.device.DeviceWebView
import com.solvolio.standin.StandInServer
import com.solvolio.workspace.WorksheetSectionManager
import com.solvolio.workspace.model.WorksheetSection
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The Factbook page (webcomponents/reports/index.html) talking to the reports panel through LogosInterop, as its script does. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [DeviceWebView::class])
class ReportsPageTest {
    @get:Rule val data = TemporaryFolder()

    @Before
    fun startServer() {
        System.setProperty("standin.data", data.root.absolutePath)
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("ServerBaseUrl", StandInServer.start(0)).commit()
    }

    @After
    fun stopServer() {
        StandInServer.stop()
        System.clearProperty("standin.data")
    }

    @Test
    fun pageRequestsAreAnsweredThroughLogosInterop() {
        val activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        val section = WorksheetSectionManager.createFragment(WorksheetSection("factbook", "Factbook|Text=Light|Title=Light"))!!
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, section).commitNow()
        val reports = section.childFragmentManager.findFragmentById(R.id.reading_panel_container) as ReportsFragment
        val page = Page(reports.webView!!)
        // The page's load completes, and the panel shows it.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(android.view.View.VISIBLE, reports.webView!!.visibility)

        // Initialisation: the first offered locale in the device's language; collapsed sections the page supports.
        page.post("EVENT", "logos.library-reports.setSectionsCollapsedState", """[{"section":"keyArticle","isCollapsed":true},{"section":"media","isCollapsed":true}]""")
        val init = page.data(page.request("logos.library-reports.getInitializationData", """{"availableLocales":["de-DE","en-GB"],"supportedSectionKinds":["heading","keyArticle"]}"""))
        assertEquals(listOf("en-GB", "[\"keyArticle\"]", "[\"bookstore\"]", "Logos"),
            listOf("bestLocale", "collapsedSections", "excludedSections", "applicationFamily").map { init.get(it).toString() })

        // Once the page reports itself loaded, the panel's request goes to it as the report key.
        page.post("EVENT", "logos.library-reports.onComponentLoaded", "{}")
        val setKey = page.sent { it.getString("name") == "logos.library-reports.setKey" }
        val keyData = page.data(setKey)
        assertEquals(listOf("Light", "Factbook"), listOf(keyData.getJSONObject("reportKey").getString("text"), keyData.getString("template")))

        // API requests are passed to the reports service and answered with its value.
        fun api(method: String, body: String) = page.data(page.request("logos.library-reports.api.$method", body)).getJSONObject("value")
        val key = """"key":{"text":"Light"},"language":"en-US","applicationFamily":"Logos""""
        assertEquals(listOf("heading", "keyArticle"), api("getTemplateSections", """{"template":"Factbook",$key}""").getJSONArray("sections").map { it.getString("kind") })
        val report = api("generate", """{$key,"sections":[{"kind":"heading"},{"kind":"keyArticle"}]}""").getJSONArray("sections")
        assertEquals("Light", report.getJSONObject(0).getJSONObject("heading").getString("title"))
        assertTrue(report.getJSONObject(1).getJSONObject("keyArticle").getString("contentRichText").contains("separated from darkness"))
        assertEquals("[[1,2]]", api("getHierarchyPaths", """{"language":"en","uavId":"bk.%light"}""").getString("paths"))
        assertEquals(listOf(1, 3, 4), api("getHierarchyNodeRoots", """{"language":"en"}""").getJSONArray("nodes").map { it.getInt("id") })
        assertEquals(listOf(2), api("getHierarchyNodeChildren", """{"language":"en","parentIds":[1]}""").getJSONArray("nodes").map { it.getInt("id") })
        // A request the app can't read (no sections) is answered with an error for its id.
        assertEquals("ERROR", page.request("logos.library-reports.api.generate", """{$key}""").getString("kind"))

        // The search box shows the report of the first suggestion for what was typed.
        reports.navigateToFirstSuggestion("lig")
        val suggested = page.sent { it.getString("name") == "logos.library-reports.setKey" && it.getString("id") != setKey.getString("id") }
        assertEquals("bk.%light", page.data(suggested).getJSONObject("reportKey").getString("uavReference"))
    }

    /** The page's side of LogosInterop: posts as its script does (from the JavaBridge thread), reads what the app sends it. */
    private class Page(private val webView: WebView) {
        private val interop = shadowOf(webView).getJavascriptInterface("LogosInterop") as LogosInterop
        private var next = 0

        fun post(kind: String, name: String, data: String): String = "p${next++}".also { id ->
            Thread { interop.postMessage(JSONObject().put("id", id).put("kind", kind).put("name", name).put("data", data).toString()) }.apply { start(); join() }
        }

        fun request(name: String, data: String) = post("REQUEST", name, data).let { id -> sent { it.getString("id") == id } }

        /** The last message the app evaluated in the page (window.logos.handle...(message)), once it matches. */
        fun sent(match: (JSONObject) -> Boolean): JSONObject {
            var message: JSONObject? = null
            val deadline = System.currentTimeMillis() + 20_000
            while (message == null && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle()
                message = shadowOf(webView).lastEvaluatedJavascript?.let { JSONObject(it.substringAfter('(').substringBeforeLast(')')) }?.takeIf(match)
                Thread.sleep(20)
            }
            return message!!
        }

        fun data(message: JSONObject) = JSONObject(message.getString("data"))
    }

    private fun JSONArray.map(transform: (JSONObject) -> Any) = (0 until length()).map { transform(getJSONObject(it)) }

    /** The reading section asks its activity for back presses, as the app's main activity gives them. */
    class HostActivity : FragmentActivity(), IBackButtonHandler {
        override fun onCreate(savedInstanceState: Bundle?) { setTheme(R.style.AppTheme); super.onCreate(savedInstanceState) }
        override fun addBackButtonListener(listener: IBackButtonListener) = object : Subscription { override fun unsubscribe() {} }
    }
}
